package oracle.eclipse.tools.common.services.resources.internal;

import java.io.Serializable;
import java.util.Comparator;

import oracle.eclipse.tools.common.services.resources.ICommand;

/**
 * Orders commands by ascending priority value, so the head of a command queue (the first command
 * polled) is the one with the lowest value: project close and listener set-up (10) and refresh (20)
 * run before loading and collecting (100), and deleting the save number (500) runs last.
 * Serializable because it is written out with the command queues.
 */
public class CommandComparator implements Comparator<ICommand>, Serializable {
   /**
    * Must stay stable because the comparator is written with the serialized command queues.
    */
   private static final long serialVersionUID = 1L;

   public int compare(ICommand command1, ICommand command2) {
      int priority1 = command1.getPriority();
      int priority2 = command2.getPriority();
      // Compares instead of subtracting, so extreme priorities such as Integer.MIN_VALUE against a
      // positive value cannot overflow. Equal priorities give 0, so the queue's order among them
      // is unspecified.
      return priority1 < priority2 ? -1 : (priority1 == priority2 ? 0 : 1);
   }
}
