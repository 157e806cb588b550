package oracle.eclipse.tools.common.services.resources;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;

/**
 * The change of one Java element, taken from a Java element delta.
 */
public interface IElementChange
{
   /**
    * The kinds of IJavaElementDelta.
    */
   enum KIND
   {
      ADDED(IJavaElementDelta.ADDED),
      REMOVED(IJavaElementDelta.REMOVED),
      CHANGED(IJavaElementDelta.CHANGED);

      private final int kind;

      private KIND(int kind)
      {
         this.kind = kind;
      }

      /**
       * @param kind a kind as returned by IJavaElementDelta.getKind()
       * @return the matching KIND
       */
      public static KIND fromIJavaElementChangeEventKind(int kind)
      {
         for (KIND value : values())
         {
            if (value.kind == kind)
            {
               return value;
            }
         }
         throw new IllegalArgumentException("Unknown Java element delta kind " + kind); //$NON-NLS-1$
      }
   }

   /**
    * The F_* flag bits of IJavaElementDelta.
    */
   enum FLAG
   {
      F_CONTENT(IJavaElementDelta.F_CONTENT),
      F_MODIFIERS(IJavaElementDelta.F_MODIFIERS),
      F_CHILDREN(IJavaElementDelta.F_CHILDREN),
      F_MOVED_FROM(IJavaElementDelta.F_MOVED_FROM),
      F_MOVED_TO(IJavaElementDelta.F_MOVED_TO),
      F_ADDED_TO_CLASSPATH(IJavaElementDelta.F_ADDED_TO_CLASSPATH),
      F_REMOVED_FROM_CLASSPATH(IJavaElementDelta.F_REMOVED_FROM_CLASSPATH),
      F_REORDER(IJavaElementDelta.F_REORDER),
      F_OPENED(IJavaElementDelta.F_OPENED),
      F_CLOSED(IJavaElementDelta.F_CLOSED),
      F_SUPER_TYPES(IJavaElementDelta.F_SUPER_TYPES),
      F_SOURCEATTACHED(IJavaElementDelta.F_SOURCEATTACHED),
      F_SOURCEDETACHED(IJavaElementDelta.F_SOURCEDETACHED),
      F_FINE_GRAINED(IJavaElementDelta.F_FINE_GRAINED),
      F_ARCHIVE_CONTENT_CHANGED(IJavaElementDelta.F_ARCHIVE_CONTENT_CHANGED),
      F_PRIMARY_WORKING_COPY(IJavaElementDelta.F_PRIMARY_WORKING_COPY),
      F_CLASSPATH_CHANGED(IJavaElementDelta.F_CLASSPATH_CHANGED),
      F_PRIMARY_RESOURCE(IJavaElementDelta.F_PRIMARY_RESOURCE),
      F_AST_AFFECTED(IJavaElementDelta.F_AST_AFFECTED),
      F_CATEGORIES(IJavaElementDelta.F_CATEGORIES),
      F_RESOLVED_CLASSPATH_CHANGED(IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED),
      F_ANNOTATIONS(IJavaElementDelta.F_ANNOTATIONS);

      private final int flag;

      private FLAG(int flag)
      {
         this.flag = flag;
      }

      /**
       * @param flags the flag bits as returned by IJavaElementDelta.getFlags()
       * @return a new set holding one FLAG for each bit that is set
       */
      public static Set<FLAG> fromIJavaElementChangeEventFlags(int flags)
      {
         Set<FLAG> result = EnumSet.noneOf(FLAG.class);
         for (FLAG value : values())
         {
            if ((flags & value.flag) != 0)
            {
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

   IJavaElement getMovedToElement();

   IJavaElementDelta getDelta();
}
