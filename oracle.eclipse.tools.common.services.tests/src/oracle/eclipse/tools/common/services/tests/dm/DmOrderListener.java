/*
 * For each changed "order.txt" in a project whose name starts with "dm", returns five commands for
 * that project, with priorities 500, 400, 300, 200 and 10. Running a command appends its priority
 * to RUN, so RUN shows the order in which the caller executed them. Events that are not resource
 * events yield an empty set.
 */
package oracle.eclipse.tools.common.services.tests.dm;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A client's sequential event listener: a change of a file "order.txt" in a project named "dm*"
 * yields commands of several priorities, highest value first; each records its priority when run.
 */
public class DmOrderListener implements ISequentialResourceChangeEventListener
{
   /**
    * Copy-on-write, so commands run on any thread can append while another thread reads the list.
    */
   public static final List<Integer> RUN = new CopyOnWriteArrayList<Integer>();

   @Override
   public Set<ICommand> resourceChanged(ISequentialResourceChangeEvent event)
   {
      // LinkedHashSet keeps insertion order; because OrderCommand does not override equals, two
      // matching changes in one event give ten commands, not five.
      final Set<ICommand> commands = new LinkedHashSet<ICommand>();
      if (!event.isResourceEvent())
      {
         return commands;
      }
      for (IResourceChange change : event.getResourceChanges())
      {
         final IResource resource = change.getResource();
         // Both conditions must hold: an "order.txt" in a project named otherwise yields nothing.
         if (resource != null && "order.txt".equals(resource.getName()) && resource.getProject().getName().startsWith("dm"))
         {
            for (int priority : new int[] { 500, 400, 300, 200, 10 })
            {
               commands.add(new OrderCommand(resource.getProject(), priority));
            }
         }
      }
      return commands;
   }

   /**
    * Carries only the project and the priority; equality is identity.
    */
   private static final class OrderCommand implements ICommand
   {
      private static final long serialVersionUID = 1L;
      private final IProject project;
      private final int priority;

      OrderCommand(IProject project, int priority)
      {
         this.project = project;
         this.priority = priority;
      }

      @Override
      public IStatus execute(IProgressMonitor monitor, ITransactionContext context, boolean avoidUpdate)
      {
         // Records the priority and always succeeds, ignoring the monitor, context and
         // avoidUpdate.
         RUN.add(priority);
         return Status.OK_STATUS;
      }

      @Override
      public int getPriority()
      {
         return priority;
      }

      @Override
      public IProject getProject()
      {
         return project;
      }
   }
}
