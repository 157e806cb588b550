/*
 * Base for sequential event managers that owns one ResourceChangeListener bound to itself: start
 * and shutDown turn that listener on and off, and resourceChanged is left for subclasses to
 * implement.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import oracle.eclipse.tools.common.services.resources.ISequentialEventManager;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

public abstract class AbstractWorkspaceChangeManager implements
      ISequentialEventManager {
   private final ResourceChangeListener listener 
      = new ResourceChangeListener(this);

   public void start() {
      listener.startListening();
   }

   public void shutDown() {
      listener.stopListening();
   }

   public abstract void resourceChanged(ISequentialResourceChangeEvent event);
}
