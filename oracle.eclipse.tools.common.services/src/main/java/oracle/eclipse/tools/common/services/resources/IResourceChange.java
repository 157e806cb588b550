package oracle.eclipse.tools.common.services.resources;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

/**
 * The change of one resource, taken from a resource delta.
 */
public interface IResourceChange {
   /**
    * The kinds of IResourceDelta that a delta visit reports. A visit without INCLUDE_PHANTOMS skips
    * NO_CHANGE and the phantom kinds, so they have no KIND.
    */
   enum KIND {
      ADDED(IResourceDelta.ADDED),
      REMOVED(IResourceDelta.REMOVED),
      CHANGED(IResourceDelta.CHANGED);

      private final int kind;

      private KIND(int kind) {
         this.kind = kind;
      }

      /**
       * @param kind a kind as returned by IResourceDelta.getKind()
       * @return the matching KIND
       */
      public static KIND fromIResourceChangeEventKind(int kind) {
         // Returns the first kind whose constant equals the argument. NO_CHANGE and the phantom
         // kinds match none of them.
         for (KIND value : values()) {
            if (value.kind == kind) {
               return value;
            }
         }
         // Throws for NO_CHANGE or a phantom kind, so deltas must come from a visit without
         // INCLUDE_PHANTOMS.
         throw new IllegalArgumentException("Unknown resource delta kind " + kind); //$NON-NLS-1$
      }
   }

   /**
    * The flag bits of IResourceDelta.
    */
   enum FLAG {
      CONTENT(IResourceDelta.CONTENT),
      MOVED_FROM(IResourceDelta.MOVED_FROM),
      MOVED_TO(IResourceDelta.MOVED_TO),
      COPIED_FROM(IResourceDelta.COPIED_FROM),
      OPEN(IResourceDelta.OPEN),
      TYPE(IResourceDelta.TYPE),
      SYNC(IResourceDelta.SYNC),
      MARKERS(IResourceDelta.MARKERS),
      REPLACED(IResourceDelta.REPLACED),
      DESCRIPTION(IResourceDelta.DESCRIPTION),
      ENCODING(IResourceDelta.ENCODING),
      LOCAL_CHANGED(IResourceDelta.LOCAL_CHANGED),
      DERIVED_CHANGED(IResourceDelta.DERIVED_CHANGED);

      private final int flag;

      private FLAG(int flag) {
         this.flag = flag;
      }

      /**
       * @param flags the flag bits as returned by IResourceDelta.getFlags()
       * @return a new set holding one FLAG for each bit that is set
       */
      public static Set<FLAG> fromIResourceChangeEventFlags(int flags) {
         // Each call returns a new mutable EnumSet. Flags of 0, for example a plain ADDED delta,
         // give an empty set.
         Set<FLAG> result = EnumSet.noneOf(FLAG.class);
         for (FLAG value : values()) {
            // Flag bits with no FLAG constant are dropped without error. One delta can yield
            // several FLAGs, such as CONTENT and MARKERS.
            if ((flags & value.flag) != 0) {
               result.add(value);
            }
         }
         return result;
      }
   }

   Set<FLAG> getFlags();

   KIND getKind();

   IResource getResource();
}
