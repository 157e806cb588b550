/*
 * Attaches a technology-change listener for one workspace project when executed. The command
 * builds a ProjectTechnologyChangeListener for the project, adapts the project to Project, and
 * registers the listener there. If the adapter is missing, it returns a warning status instead.
 * Equality and hashing depend only on the project, so two commands for the same project are
 * interchangeable wherever commands are collected. Serialization writes just the project resource
 * and restores it into the final field on read.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.eclipse.tools.common.services.dependency.DependencyMessages;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.IProjectTechnologyChangeListener;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class CreateTechnologyChangedListenerCommand implements ICommand
{
    private static final long serialVersionUID = 1L;
    /**
     * The only state. The constructor guarantees it is non-null, and writeObject/readObject carry
     * it across serialization.
     */
    private final IProject project;

    CreateTechnologyChangedListenerCommand( final IProject project )
    {
        // Rejecting null here lets getProject, hashCode, equals and toString use the field without
        // null checks.
        if( project == null )
        {
            throw new NullPointerException( "Project can not be null." ); //$NON-NLS-1$
        }
        this.project = project;
    }

    @Override
    public IStatus execute( final IProgressMonitor monitor, final ITransactionContext context,
                            final boolean avoidUpdate )
    {
        // The listener is built before the adapter check, so when the project cannot adapt to
        // Project this instance is simply discarded.
        IProjectTechnologyChangeListener listener = new ProjectTechnologyChangeListener( this.project );
        Project prj = this.project.getAdapter( Project.class );
        // A project with no Project adapter yields a WARNING status with the
        // cantMonitorTechnologies message rather than an error, and no listener is registered.
        if (prj == null)
        {
            return new Status( IStatus.WARNING, "oracle.eclipse.tools.common.services", //$NON-NLS-1$
                               DependencyMessages.DependencyModelManager_cantMonitorTechnologies );
        }
        // Each execution hands a newly created listener instance to
        // addTechnologiesChangedListener.
        prj.addTechnologiesChangedListener( listener );
        return Status.OK_STATUS;
    }

    @Override
    public int getPriority()
    {
        // A fixed priority value of 10, compared with 500 for the save-number delete command; how
        // it orders execution is decided by whoever runs the commands.
        return 10;
    }

    @Override
    public IProject getProject()
    {
        return this.project;
    }

    @Override
    public int hashCode()
    {
        return getProject().hashCode();
    }

    @Override
    public boolean equals( final Object obj )
    {
        // Equal only to another command of this exact class for an equal project, which matches
        // hashCode being the project's hash.
        if( obj instanceof CreateTechnologyChangedListenerCommand &&
            this.project.equals( ( (CreateTechnologyChangedListenerCommand)obj ).getProject() ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        final StringBuilder b = new StringBuilder();
        b.append( "CreateTechnologyChangedListenerCommand [" ).append( this.project ).append( "]" ); //$NON-NLS-1$ //$NON-NLS-2$
        return b.toString();
    }

    /**
     * Only the project is written, through SerializationUtil, instead of default field
     * serialization; readObject must read back exactly what is written here.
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
        // The field is final, so it cannot be assigned normally during deserialization; the helper
        // is given this object and the field name "project", and renaming the field would break
        // restoring it.
        su.readFinalProjectFromStream( this, "project" ); //$NON-NLS-1$
    }
}
