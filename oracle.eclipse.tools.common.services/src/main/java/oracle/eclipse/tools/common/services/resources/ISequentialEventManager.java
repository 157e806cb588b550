package oracle.eclipse.tools.common.services.resources;

/**
 * Receives the workspace resource and Java element events as one numbered sequence.
 */
public interface ISequentialEventManager {
   /**
    * Starts listening for events.
    */
   void start();

   /**
    * Stops listening for events.
    */
   void shutDown();

   /**
    * Called for each event, in sequence.
    * 
    * @param event the event
    */
   void resourceChanged(ISequentialResourceChangeEvent event);

   /**
    * @return the id of the manager
    */
   String getId();
}
