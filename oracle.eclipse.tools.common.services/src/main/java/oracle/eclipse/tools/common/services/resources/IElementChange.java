package oracle.eclipse.tools.common.services.resources;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;

/**
 * The change of one Java element, taken from a Java element delta.
 */
public interface IElementChange {
   /**
    * The kinds of IJavaElementDelta.
    */
   enum KIND {
      ADDED(IJavaElementDelta.ADDED),
      REMOVED(IJavaElementDelta.REMOVED),
      CHANGED(IJavaElementDelta.CHANGED);

      private final int kind;

      private KIND(int kind) {
         this.kind = kind;
      }

      /**
       * @param kind a kind as returned by IJavaElementDelta.getKind()
       * @return the matching KIND
       */
      public static KIND fromIJavaElementChangeEventKind(int kind) {
         // A linear scan over the three kinds. A kind that matches none throws, so the result is
         // never null.
         for (KIND value : values()) {
            if (value.kind == kind) {
               return value;
            }
         }
         throw new IllegalArgumentException("Unknown Java element delta kind " + kind); //$NON-NLS-1$
      }
   }

   /**
    * The F_* flag bits of IJavaElementDelta that are read: only F_RESOLVED_CLASSPATH_CHANGED. Other
    * bits get no FLAG.
    */
   enum FLAG {
      F_RESOLVED_CLASSPATH_CHANGED(IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED);

      private final int flag;

      private FLAG(int flag) {
         this.flag = flag;
      }

      /**
       * @param flags the flag bits as returned by IJavaElementDelta.getFlags()
       * @return a new set holding one FLAG for each set bit that has a FLAG
       */
      public static Set<FLAG> fromIJavaElementChangeEventFlags(int flags) {
         // Each call returns a new mutable EnumSet, so callers may change it. Flags of 0 give an
         // empty set.
         Set<FLAG> result = EnumSet.noneOf(FLAG.class);
         for (FLAG value : values()) {
            // A FLAG is added when its bit is set, whatever other bits are set. For example, a
            // mask with F_RESOLVED_CLASSPATH_CHANGED and other bits yields just that one FLAG.
            if ((flags & value.flag) != 0) {
               result.add(value);
            }
         }
         return result;
      }
   }

   Set<FLAG> getFlags();

   KIND getKind();

   IJavaElement getElement();

   /**
    * @return the element this element was moved from (the name is spelled so on purpose; the
    *         implementations use it)
    */
   IJavaElement getMovedFroElement();

   IJavaElementDelta getDelta();
}
