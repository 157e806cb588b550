package oracle.eclipse.tools.common.services.resources;

import java.util.Set;

/**
 * Turns sequential resource change events into commands. Listeners are contributed through the
 * sequentialEventListener extension point.
 */
public interface ISequentialResourceChangeEventListener {
   /**
    * @param event the event
    * @return the commands to run for the event, never null (empty if there is nothing to do)
    */
   Set<ICommand> resourceChanged(ISequentialResourceChangeEvent event);
}
