package oracle.eclipse.tools.common.services.resources;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.jdt.core.ElementChangedEvent;

/**
 * The type of a sequential resource change event: a workspace load, one of the
 * IResourceChangeEvent types that reach the resource listener or one of the ElementChangedEvent
 * types. PRE_BUILD has no type, as the listener does not subscribe to build events; POST_BUILD is
 * kept because the saved-state replay at start-up (ISavedState.processResourceChangeEvents)
 * reports its delta as a POST_BUILD event.
 */
public enum EventType {
   /**
    * No mapping method returns LOAD, because a workspace load comes from neither event class;
    * callers set it themselves.
    */
   LOAD,
   RESOURCE_POST_CHANGE,
   RESOURCE_PRE_CLOSE,
   RESOURCE_PRE_DELETE,
   RESOURCE_POST_BUILD,
   RESOURCE_PRE_REFRESH,
   JAVA_POST_CHANGE,
   JAVA_POST_RECONCILE;

   /**
    * @param type a type as returned by IResourceChangeEvent.getType()
    * @return the matching event type
    */
   public static EventType fromIResourceChangeEventType(int type) {
      // Any type not listed, such as PRE_BUILD, falls to the default and throws instead of
      // returning null.
      switch (type) {
         case IResourceChangeEvent.POST_CHANGE:
            return RESOURCE_POST_CHANGE;
         case IResourceChangeEvent.PRE_CLOSE:
            return RESOURCE_PRE_CLOSE;
         case IResourceChangeEvent.PRE_DELETE:
            return RESOURCE_PRE_DELETE;
         case IResourceChangeEvent.POST_BUILD:
            return RESOURCE_POST_BUILD;
         case IResourceChangeEvent.PRE_REFRESH:
            return RESOURCE_PRE_REFRESH;
         default:
            throw new IllegalArgumentException("Unknown resource change event type " + type); //$NON-NLS-1$
      }
   }

   /**
    * @param type a type as returned by ElementChangedEvent.getType()
    * @return the matching event type
    */
   public static EventType fromJavaChangeEventType(int type) {
      // Only POST_CHANGE and POST_RECONCILE map; any other element event type throws.
      switch (type) {
         case ElementChangedEvent.POST_CHANGE:
            return JAVA_POST_CHANGE;
         case ElementChangedEvent.POST_RECONCILE:
            return JAVA_POST_RECONCILE;
         default:
            throw new IllegalArgumentException("Unknown element changed event type " + type); //$NON-NLS-1$
      }
   }
}
