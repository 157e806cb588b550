/*
 * Records that a project was closed and, when run, tells the project manager and then the
 * dependency model about it, handing the transaction context to the model. If the delete flag is
 * set, it also removes the project's saved serialized state, after both have been notified.
 * Instances compare and hash by project and flag together. They write themselves out by hand so
 * that the final fields can be restored on read.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.eclipse.tools.common.services.project.internal.ProjectManager;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class ProjectClosedCommand implements ICommand
{
    private static final long serialVersionUID = 1L;

    private final IProject project;
    /**
     * When true, execute also discards the serialized state saved for the project.
     */
    private final boolean   delete;

    ProjectClosedCommand(
        IProject project,
        boolean delete )
    {
        this.project = project;
        this.delete = delete;
    }

    public IStatus execute(
        IProgressMonitor monitor,
        ITransactionContext ctx,
        boolean avoidUpdate )
    {
        // Tell the managers that the project has closed
        ProjectManager.getInstance().projectClosed(this.project);
        DependencyModelManager.getInstance().getModel().projectClosed(this.project, ctx);
        if( this.delete )
        {
            // Delete the serialized state
            SerializationUtil.deleteSerializedState(this.project);
        }
        // Always reports OK, so a failure in the calls above can only surface as an exception.
        return Status.OK_STATUS;
    }

    public int getPriority()
    {
        // Fixed value; the refresh command here uses 20, and the load and resource set commands
        // use 100.
        return 10;
    }

    public IProject getProject()
    {
        return this.project;
    }

    @Override
    public int hashCode()
    {
        HashCodeUtil hcu = HashCodeUtil.newInstance();
        hcu.hash(this.project);
        hcu.hash(this.delete);
        return hcu.getHashCode();
    }

    @Override
    public boolean equals(
        Object obj )
    {
        // Both project and flag must match, so a close-with-delete and a plain close for the same
        // project stay distinct.
        if( obj instanceof ProjectClosedCommand )
        {
            ProjectClosedCommand command = (ProjectClosedCommand) obj;
            if( this.project.equals(command.getProject()) && this.delete == command.delete )
            {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("ProjectClosedCommand [")
            .append(this.project)
            .append(", ")
            .append(this.delete)
            .append("]")
            .toString();
    }

    private void writeObject(
        ObjectOutputStream out )
        throws IOException
    {
        // The project goes through the helper first and the flag after it; readObject must read
        // them in this same order.
        SerializationUtil su = SerializationUtil.forOutput(out);

        su.writeResource(this.project);
        out.writeBoolean(this.delete);
    }

    private void readObject(
        ObjectInputStream in )
        throws IOException,
        ClassNotFoundException,
        IllegalArgumentException,
        IllegalAccessException
    {
        SerializationUtil su = SerializationUtil.forInput(in);

        // Final fields cannot be assigned in readObject, so the helper sets project and then
        // delete, matching the write order.
        su.readFinalProjectFromStream(this, "project");
        su.readFinalFieldFromStream(this, "delete", boolean.class);
    }
}
