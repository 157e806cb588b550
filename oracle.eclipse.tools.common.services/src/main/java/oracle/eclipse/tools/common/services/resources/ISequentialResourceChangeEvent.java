package oracle.eclipse.tools.common.services.resources;

import java.util.Set;

/**
 * A numbered workspace resource event or Java element event. Events are ordered by their sequence
 * number.
 */
public interface ISequentialResourceChangeEvent extends Comparable<ISequentialResourceChangeEvent> {
   /**
    * @return the kind of the event
    */
   EventType getType();

   /**
    * @return true if the event only reports marker changes
    */
   boolean isMarkerOnly();

   /**
    * @return the number of the event in the sequence of events
    */
   int getSequenceNumber();

   /**
    * @return the resource changes of a resource event
    */
   Set<IResourceChange> getResourceChanges();

   /**
    * @return the Java element changes of a Java event
    */
   Set<IElementChange> getElementChanges();

   /**
    * @return true if this is a resource event
    */
   boolean isResourceEvent();

   /**
    * @return true if this is a Java element event
    */
   boolean isJavaEvent();

   /**
    * @return the object the event was created from
    */
   Object getSource();
}
