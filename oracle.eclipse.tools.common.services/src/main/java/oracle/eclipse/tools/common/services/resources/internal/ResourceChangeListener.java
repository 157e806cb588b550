/*
 * Feeds workspace resource notifications and JDT element notifications into the sequential event
 * manager. Once startListening() registers it with JavaCore, each resource event of the four
 * masked types and each Java element event gets a number from one shared EventSequencer. Each
 * event is then converted by the matching processor on the notifying thread and passed to
 * manager.resourceChanged(). Because both kinds draw from the same sequencer, resource and element
 * events share a single numbering.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.concurrent.atomic.AtomicBoolean;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.resources.ISequentialEventManager;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.JavaCore;

class ResourceChangeListener implements IResourceChangeListener, IElementChangedListener {
    
  private final EventSequencer sequencer;
  private final ISequentialEventManager manager;
  /**
   * Records whether the JavaCore registrations are in place. Start and stop read and flip it only
   * while holding its monitor.
   */
  private final AtomicBoolean isListening = new AtomicBoolean(false);
  
  ResourceChangeListener(final ISequentialEventManager manager) {
    this.sequencer = new EventSequencer();
    this.manager = manager;
  }
  
  /**
   * Starts listening for PRE_CLOSE, PRE_DELETE, PRE_REFRESH and POST_CHANGE resource
   * change events as well as Java element change events.
   */
  public void startListening() {
    // handle multiple tries
    synchronized ( isListening ) {
      // Repeated calls to startListening() do nothing, so each listener kind is added at most once
      // until stopListening() runs.
      if ( !isListening.get() ) {
        isListening.set(true);
        // Registers as a pre-processing listener, so this listener sees each resource event before
        // JDT handles it. The mask limits resource events to these four types.
        JavaCore.addPreProcessingResourceChangedListener(this, 
            IResourceChangeEvent.PRE_CLOSE 
            | IResourceChangeEvent.PRE_DELETE 
            | IResourceChangeEvent.PRE_REFRESH
            | IResourceChangeEvent.POST_CHANGE);     
        JavaCore.addElementChangedListener(this);
      }
    }
  }
  
  /**
   * Stops listening.
   */
  public void stopListening() {
    synchronized ( isListening ) {
      // Registrations are removed only if they were added, so an unmatched stop has no effect.
      if ( isListening.get() ) {
        isListening.set(false);
        JavaCore.removePreProcessingResourceChangedListener(this);
        JavaCore.removeElementChangedListener(this);
      }
    }
  }

  @Override
  public void resourceChanged(IResourceChangeEvent event) {
    if ( TraceOptions.APPXRAY_RESOURCE_CHANGES ) {
      logEvent(event);
    }
    // The sequence number is drawn before the delta is walked. The built event is handed to the
    // manager within this callback.
    final ResourceChangeEventProcessor processor = new ResourceChangeEventProcessor(event, this.sequencer.next()); 
    final ISequentialResourceChangeEvent seqEvent = processor.process();
    manager.resourceChanged(seqEvent);
  }

  @Override
  public void elementChanged(ElementChangedEvent event) {   
    final JavaChangeEventProcessor processor = new JavaChangeEventProcessor(event, this.sequencer.next());
    final ISequentialResourceChangeEvent seqEvent = processor.process();
    manager.resourceChanged(seqEvent);
  }
  
  /**
   * Builds a debug dump of build kind, source, type and resource. It is called only when
   * resource-change tracing is on.
   */
  private void logEvent(IResourceChangeEvent event) {
    final StringBuilder sb = new StringBuilder();
    sb.append("Logging Resource Change Event\n");
    sb.append("  BuildKind ");
    switch ( event.getBuildKind() ) {
    case IncrementalProjectBuilder.FULL_BUILD:
      sb.append("FULL_BUILD");
      break;
    case IncrementalProjectBuilder.AUTO_BUILD:
      sb.append("AUTO_BUILD");
      break;
    case IncrementalProjectBuilder.INCREMENTAL_BUILD:
      sb.append("INCREMENTAL_BUILD");
      break;
    case IncrementalProjectBuilder.CLEAN_BUILD:
      sb.append("CLEAN_BUILD");
      break;
    // Any other build kind is printed as its raw number.
    default:
      sb.append(event.getBuildKind()); 
    }
    sb.append("\n");
    sb.append("  Source ").append(event.getSource()).append("\n");
    sb.append("  Type ");
    switch ( event.getType() ) {
    case IResourceChangeEvent.POST_CHANGE:
      sb.append("POST_CHANGE");
      break;
    case IResourceChangeEvent.PRE_CLOSE:
      sb.append("PRE_CLOSE");
      break;
    case IResourceChangeEvent.PRE_DELETE:
      sb.append("PRE_DELETE");
      break;
    case IResourceChangeEvent.PRE_BUILD:
      sb.append("PRE_BUILD");
      break;
    case IResourceChangeEvent.POST_BUILD:
      sb.append("POST_BUILD");
      break;
    case IResourceChangeEvent.PRE_REFRESH:
      sb.append("PRE_REFRESH");
      break;
    // Types without a case print a placeholder rather than their numeric code.
    default:
      sb.append("No Type");
    }
    sb.append("\n");
    sb.append("  Resource ").append(event.getResource()).append("\n");
    LoggingService.logDebug("oracle.eclipse.tools.common.services", sb.toString());
  }
}
