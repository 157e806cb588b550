/*
 * Turns one IResourceChangeEvent into an ISequentialResourceChangeEvent carrying the sequence
 * number it was given. The event's resource is set on the builder first, then any delta is walked
 * so that each node adds a ResourceChange before build().
 */
package oracle.eclipse.tools.common.services.resources.internal;

import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

final class ResourceChangeEventProcessor implements IEventProcessor {
  private final IResourceChangeEvent event;
  private final int sequenceNumber;
  
  ResourceChangeEventProcessor(final IResourceChangeEvent event, final int sequenceNumber) {
    this.event = event;
    this.sequenceNumber = sequenceNumber;
  }
  
  @Override
  public ISequentialResourceChangeEvent process() {
    final SequentialResourceChangeEventBuilder builder = new SequentialResourceChangeEventBuilder(event, sequenceNumber);
    
    builder.setResource(event.getResource());
    
    final IResourceDelta delta = event.getDelta();
    
    // Without a delta, no resource changes are added to the builder.
    if ( delta != null ) {
      final ResourceDeltaVisitor visitor = new ResourceDeltaVisitor(builder);
      
      try {
        delta.accept(visitor);
      }
      catch (CoreException ce) {
        LoggingService.logException("oracle.eclipse.tools.common.services", ce);
      }
    }
    
    return builder.build();
  }
}
