package oracle.eclipse.tools.common.services.resources;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A unit of work produced for one project from a sequential resource change event. Commands are
 * queued per project, run in order of their priority and serialized with pending command sets when
 * the workspace is saved.
 */
public interface ICommand extends Serializable {
   /**
    * Runs the command.
    * 
    * @param monitor the progress monitor
    * @param context the transaction the command's changes belong to
    * @param avoidUpdate true if the caller sends the model update notifications itself
    * @return the status of the run
    */
   IStatus execute(IProgressMonitor monitor, ITransactionContext context, boolean avoidUpdate);

   /**
    * @return the priority of the command; within one project, commands with a lower value run
    *         before commands with a higher value
    */
   int getPriority();

   /**
    * @return the project the command works on
    */
   IProject getProject();
}
