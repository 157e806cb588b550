/*
 * Wraps a request to refresh one project's dependency data so that it can be compared, hashed and
 * serialized; running it hands the project, monitor and transaction context to the dependency
 * model manager's refresh.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class ProjectRefreshCommand implements ICommand
{
    private static final long serialVersionUID = 1L;

    private final IProject    project;

    ProjectRefreshCommand(
        IProject project )
    {
        this.project = project;
    }

    public IProject getProject()
    {
        return this.project;
    }

    public int getPriority()
    {
        // Fixed value between the close command's 10 and the load command's 100.
        return 20;
    }

    public IStatus execute(
        IProgressMonitor monitor,
        ITransactionContext ctx,
        boolean avoidUpdate )
    {
        DependencyModelManager.getInstance().refresh(this.project, monitor, ctx);
        // Reports OK whatever the refresh did, so problems can only surface as exceptions.
        return Status.OK_STATUS;
    }

    @Override
    public int hashCode()
    {
        // Hashes the project alone, matching equals, so two refresh requests for the same project
        // compare equal and hash alike.
        return this.project.hashCode();
    }

    @Override
    public boolean equals(
        Object obj )
    {
        if( obj instanceof ProjectRefreshCommand )
        {
            if( this.project.equals(( (ProjectRefreshCommand) obj ).getProject()) )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("ProjectRefreshCommand [")
            .append(this.project)
            .append("]")
            .toString();
    }

    private void writeObject(
        ObjectOutputStream out )
        throws IOException
    {
        SerializationUtil su = SerializationUtil.forOutput(out);

        su.writeResource(this.project);
    }

    private void readObject(
        ObjectInputStream in )
        throws IOException,
        ClassNotFoundException,
        IllegalArgumentException,
        IllegalAccessException
    {
        SerializationUtil su = SerializationUtil.forInput(in);

        // Only the project was written, and the final field is set through the helper rather than
        // by assignment.
        su.readFinalProjectFromStream(this, "project");
    }
}
