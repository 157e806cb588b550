/*
 * Brings a project's discovery and dependency data up to date, trying a saved snapshot before
 * falling back to a full rescan. With a positive save number, an inner runnable loads the
 * project's discovery store, then the dependency model, then the saved queued commands, each step
 * only if the one before returned OK. It runs under SafeRunner, so a thrown exception becomes a
 * cancel status. If that path does not end OK, or the save number is zero or negative, execute
 * builds a ResourceSetCommand holding every project resource and runs it with the same monitor,
 * context and flag. Failures of the restore are logged but not returned from execute.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.DependencyMessages;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.resources.internal.SequentialEventManager;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;

public class ProjectLoadCommand implements ICommand, Serializable
{
    private static final long serialVersionUID = 1L;

    private final IProject    project;
    /**
     * Identifies the saved state to restore; only values above zero lead to a restore attempt.
     */
    private final int         saveNumber;

    public ProjectLoadCommand(
        IProject project,
        int saveNumber )
    {
        this.project = project;
        this.saveNumber = saveNumber;
    }

    public IStatus execute(
        IProgressMonitor monitor,
        ITransactionContext ctx,
        boolean avoidUpdate )
    {
        // A missing or closed project is treated as nothing to do, not as an error.
        if( this.project == null || !this.project.isAccessible() )
        {
            return Status.OK_STATUS;
        }

        // Try to restore the saved state
        if( this.saveNumber > 0 )
        {
            SafeRunnable runnable = new SafeRunnable();
            SafeRunner.run(runnable);
            IStatus status = runnable.getStatus();
            // Any non-OK result, including the cancel status set when the runnable throws, falls
            // through to the full collection below. Example: saveNumber 3 with a failing
            // discovery-store load logs the error, skips the model and the commands, and rescans
            // the whole project.
            if( status.isOK() )
            {
                return new Status(
                    IStatus.OK, "oracle.eclipse.tools.common.services", 0,
                    DependencyMessages.bind(
                        DependencyMessages.projectCollectionJobCompleted,
                        this.project.getName()), null );
            }
        }

        // No usable saved state: collect all project resources
        ResourceSetCommand cmd = new ResourceSetCommand(this.project);
        cmd.addAllProjectResources();
        // Returns the resource set's own status, so the caller sees the outcome of the rescan
        // rather than that of the failed restore.
        return cmd.execute(monitor, ctx, avoidUpdate);
    }

    public int getPriority()
    {
        return 100;
    }

    public IProject getProject()
    {
        return this.project;
    }

    @Override
    public int hashCode()
    {
        HashCodeUtil hcu = HashCodeUtil.newInstance();
        hcu.hash(this.getProject());
        hcu.hash(this.saveNumber);
        return hcu.getHashCode();
    }

    @Override
    public boolean equals(
        Object obj )
    {
        if( obj instanceof ProjectLoadCommand )
        {
            ProjectLoadCommand command = (ProjectLoadCommand) obj;
            if( this.saveNumber == command.saveNumber )
            {
                // Save numbers are compared first, then projects with a null-safe check, so two
                // commands with null projects and equal numbers are equal.
                return this.project == null ? command.getProject() == null : this.project.equals(command.getProject());
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("ProjectLoadCommand [")
            .append(this.project)
            .append(", ")
            .append(this.saveNumber)
            .append("]")
            .toString();
    }

    private void writeObject(
        ObjectOutputStream out )
        throws IOException
    {
        SerializationUtil su = SerializationUtil.forOutput(out);

        su.writeResource(this.project);
        // Written after the project; readObject reads the two in the same order.
        out.writeInt(this.saveNumber);
    }

    private void readObject(
        ObjectInputStream in )
        throws IOException,
        ClassNotFoundException,
        IllegalArgumentException,
        IllegalAccessException
    {
        SerializationUtil su = SerializationUtil.forInput(in);

        su.readFinalProjectFromStream(this, "project");
        su.readFinalFieldFromStream(this, "saveNumber", int.class);
    }

    /**
     * Inner class so it can reach the enclosing command's project and save number; its status
     * field carries the outcome back to execute once SafeRunner returns.
     */
    private class SafeRunnable implements ISafeRunnable
    {
        private IStatus status = null;

        public void handleException(
            Throwable exception )
        {
            // SafeRunner calls this when run throws; the cancel status is not OK, so execute falls
            // back to a full collection.
            this.status = Status.CANCEL_STATUS;
        }

        public void run()
            throws Exception
        {
            this.status = loadProject();

            if( this.status.isOK() )
            {
                // Load the saved commands for the project
                SequentialEventManager mgr = Activator.getDefault().getSequentialEventManager();
                // Saved commands are loaded only after both stores loaded OK, and their status
                // replaces the load status.
                this.status = mgr.loadCommands(ProjectLoadCommand.this.project);
            }
        }

        private IStatus getStatus()
        {
            return this.status;
        }

        private IStatus loadProject()
        {
            IStatus status = null;

            // The project adapter supplies the discovery store; if either is missing, an error
            // status is returned before anything loads, and that error is not passed to logStatus.
            Project prj = (Project) Platform.getAdapterManager().loadAdapter(
                ProjectLoadCommand.this.project, Project.class.getName());

            if( prj == null )
            {
                return new Status(
                    IStatus.ERROR, "oracle.eclipse.tools.common.services", "Unable to retrieve project adapter.");
            }

            IDiscoveryStore discoveryStore = prj.getAppService(IDiscoveryStore.class);
            if( discoveryStore == null )
            {
                return new Status(
                    IStatus.ERROR, "oracle.eclipse.tools.common.services", "Unable to retrieve discovery store.");
            }

            // Load discovery store
            status = discoveryStore.load(ProjectLoadCommand.this.project, ProjectLoadCommand.this.saveNumber);

            // Load in dependency model - only if discovery store was
            // successful
            if( status.isOK() )
            {
                // The model is loaded with the same save number only when the discovery store
                // loaded OK, so a failed store leaves the model untouched.
                status = DependencyModelManager.getInstance()
                    .getModel()
                    .load(ProjectLoadCommand.this.project, ProjectLoadCommand.this.saveNumber);
            }

            // Logs whichever status came last, from the store or the model, before returning it.
            logStatus(status);

            return status;
        }

        private void logStatus(
            IStatus status )
        {
            if( status == null )
            {
                return;
            }
            // A multi-status is flattened: each child is logged on its own and the parent's
            // message is not logged.
            if( status.isMultiStatus() && status instanceof MultiStatus )
            {
                // Log each child status
                for( IStatus child : ( (MultiStatus) status ).getChildren() )
                {
                    logStatus(child);
                }
                return;
            }
            // OK and INFO severities are not logged; error and cancel log the attached exception
            // when there is one, otherwise the message.
            switch( status.getSeverity() )
            {
                case IStatus.WARNING:
                    LoggingService.logWarning(status.getPlugin(), status.getMessage());
                    break;
                case IStatus.ERROR:
                case IStatus.CANCEL:
                    Throwable t = status.getException();
                    if( t != null )
                    {
                        LoggingService.logException(status.getPlugin(), t);
                    }
                    else
                    {
                        LoggingService.logError(status.getPlugin(), status.getMessage());
                    }
                    break;
            }
        }

    }
}
