/*
 * Flattens a JDT element-changed event into one sequential event. process walks the delta tree
 * depth first and adds an element change for every node, each parent before its children, to a
 * builder tagged with the given sequence number.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import oracle.eclipse.tools.common.services.resources.IElementChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IJavaElementDelta;

public class JavaChangeEventProcessor implements IEventProcessor {
   private final ElementChangedEvent event;
   private final int sequenceNumber;

   JavaChangeEventProcessor(ElementChangedEvent event, int sequenceNumber) {
      this.event = event;
      this.sequenceNumber = sequenceNumber;
   }

   public ISequentialResourceChangeEvent process() {
      SequentialResourceChangeEventBuilder builder = 
         new SequentialResourceChangeEventBuilder(event, sequenceNumber);
      IJavaElementDelta delta = event.getDelta();

      // For an event without a delta, no element changes are added before building.
      if (delta != null)
         processDelta(builder, delta);

      return builder.build();
   }

   /**
    * Example: a project delta holding one changed package, which holds one changed compilation
    * unit, adds three changes in the order project, package, unit.
    */
   private final void processDelta(SequentialResourceChangeEventBuilder builder, IJavaElementDelta delta) {
      // Add the current delta and then recurse through its children...
      IElementChange change = new ElementChange(delta);
      builder.addElementChange(change);

      IJavaElementDelta[] children = delta.getAffectedChildren();

      if (children != null) {
         for (IJavaElementDelta child : children)
            processDelta(builder, child);
      }
   }
}
