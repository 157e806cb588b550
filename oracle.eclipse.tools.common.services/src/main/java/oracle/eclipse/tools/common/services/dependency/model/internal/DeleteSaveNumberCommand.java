/*
 * Deletes a project's save-number file through the DependencyModelManager singleton when executed,
 * but only if the project is accessible. Either way it reports OK status. Identity, hashing and
 * serialization rest on the project alone, so commands for the same project compare equal.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class DeleteSaveNumberCommand implements ICommand, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Non-null by the constructor's check; carried across serialization by writeObject/readObject
     * rather than default field writing.
     */
    private final IProject project;

    DeleteSaveNumberCommand( final IProject project )
    {
        if( project == null )
        {
            throw new NullPointerException( "Project can not be null" ); //$NON-NLS-1$
        }
        this.project = project;
    }

    @Override
    public IStatus execute( final IProgressMonitor monitor, final ITransactionContext transactionContext,
                            final boolean avoidUpdate )
    {
        // A closed or non-existent project is not accessible, so nothing is deleted, yet the
        // method still returns OK rather than a warning.
        if( this.project.isAccessible() )
        {
            DependencyModelManager.getInstance().deleteSaveNumberFile( this.project );
        }
        return Status.OK_STATUS;
    }

    @Override
    public int getPriority()
    {
        // A fixed priority value of 500, much larger than the 10 used by the listener-creation
        // command; its effect depends on the code that schedules commands.
        return 500;
    }

    @Override
    public IProject getProject()
    {
        return this.project;
    }

    @Override
    public int hashCode()
    {
        // The hash is the project's hash so that it agrees with equals, which compares only
        // projects.
        return getProject().hashCode();
    }

    @Override
    public boolean equals( final Object obj )
    {
        // Only another DeleteSaveNumberCommand for an equal project counts as equal.
        if( obj instanceof DeleteSaveNumberCommand &&
            this.project.equals( ( (DeleteSaveNumberCommand)obj ).getProject() ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        final StringBuilder b = new StringBuilder();
        b.append( "DeleteSaveNumberCommand [" ).append( this.project ).append( "]" ); //$NON-NLS-1$ //$NON-NLS-2$
        return b.toString();
    }

    /**
     * Writes the project as a resource through SerializationUtil; the read side must consume the
     * same data in the same order.
     */
    private void writeObject( final ObjectOutputStream out )
            throws IOException
    {
        final SerializationUtil su = SerializationUtil.forOutput( out );
        su.writeResource( this.project );
    }

    private void readObject( final ObjectInputStream in )
            throws IOException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException
    {
        final SerializationUtil su = SerializationUtil.forInput( in );
        // Because the field is final, the helper sets it by name on this object, so the string
        // must stay in step with the field's name.
        su.readFinalProjectFromStream( this, "project" ); //$NON-NLS-1$
    }
}
