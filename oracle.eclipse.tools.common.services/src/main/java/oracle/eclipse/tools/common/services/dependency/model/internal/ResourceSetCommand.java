/*
 * Gathers the files that changed or vanished in one project and, when run, pushes them through
 * discovery and collection into the dependency model. Callers fill it through addResource or
 * addAllProjectResources and can check hasChanges first. Execute reports removals to the model,
 * drops files under Java output folders, widens the changed set with resources the discovery and
 * then the collection participants name as dependents, and runs discovery followed by collection.
 * Unless avoidUpdate is set, model listeners get a before-update event on entry and an updated
 * event on exit, including early returns and exceptions. Both sets keep insertion order and are
 * written out by hand.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.DependencyMessages;
import oracle.eclipse.tools.common.services.dependency.model.DependencyModelEvent;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.services.util.URIUtil;
import oracle.eclipse.tools.common.util.jdt.JavaUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Runs discovery and collection over the changed resources of a project and
 * notifies the dependency model of removed resources.
 */
public class ResourceSetCommand implements ICommand, Serializable
{
    private static final long serialVersionUID = 1L;

    private final IProject    project;

    /**
     * Files to rediscover and recollect; execute itself edits this set, removing output files and
     * adding dependents, so equals and hashCode give different results after a run.
     */
    private final Set<IResource> changedResources          = new LinkedHashSet<IResource>();
    /**
     * Resources reported to the model as removed; filled only from REMOVED changes, of any
     * resource type.
     */
    private final Set<IResource> removedResources          = new LinkedHashSet<IResource>();

    /**
     * Returned when the executing thread has been interrupted.
     */
    private static final IStatus STATUS_INTERRUPTED = new Status( IStatus.OK, "oracle.eclipse.tools.common.services",
            2048, "", null );

    public ResourceSetCommand(
        IProject project )
    {
        this.project = project;
    }

    public IStatus execute(
        IProgressMonitor monitor,
        ITransactionContext ctx, 
        boolean avoidUpdate )
    {
        // A missing or closed project yields OK without sending any listener events.
        if( this.project == null || !this.project.isAccessible() )
        {
            return Status.OK_STATUS;
        }

        // Sent just before the try whose outer finally sends the matching updated event.
        if( !avoidUpdate )
        {
            // Notify model listeners dependency model will be updated
            DependencyModelManager.getInstance().getModel().updateListeners(
                new DependencyModelEvent( DependencyModelEvent.EVENT_TYPE.BEFORE_UPDATE, this.project ) );
        }
        try
        {
        // The inner finally reports the last 10 units of work on every exit from this block, and
        // the outer finally then closes the monitor and notifies listeners, so even the empty and
        // interrupted returns go through both.
        try
        {
            // Total work of 100 is split as 50 for discovery, 40 for collection and 10 reported in
            // the inner finally.
            ProgressMonitorUtil.beginTask( monitor, 100 );
            // Notify the model of removed resources
            for( IResource removedResource : this.removedResources )
            {
                // Removals are reported before anything else, and even when no changed files
                // remain afterwards.
                DependencyModelManager.getInstance().getModel().resourceRemoved( removedResource, ctx );
            }

            // Remove any java output resources. They should not be collected.
            Set<IResource> outputResources = new HashSet<IResource>();
            // Output resources are gathered into a separate set first because removing from
            // changedResources while iterating it would throw ConcurrentModificationException.
            for( IResource changedResource : this.changedResources )
            {
                // Look for output path java resources
                if( isJavaProjectOutputResource( changedResource ) )
                {
                    outputResources.add( changedResource );
                }
            }

            for( IResource outputResource : outputResources )
            {
                this.changedResources.remove( outputResource );
            }

            // Nothing left to collect
            if( this.changedResources.size() == 0 )
            {
                // Example: with output folder /p/bin, the changes {/p/bin/A.class} leave nothing,
                // so this empty-job status is returned after removals were reported and before any
                // participant list is built.
                return new Status( IStatus.OK, "oracle.eclipse.tools.common.services", 0, 
                        DependencyMessages.bind( DependencyMessages.projectCollectionEmptyJob, this.project
                                .getName() ), null);
            }

            // Discovery participant list
            DiscoveryParticipantList discoveryParticipants = new DiscoveryParticipantList( this.project );
            
            // Collection participant list
            CollectionParticipantList collectionParticipants = new CollectionParticipantList( this.project );
            
            // Add resources that depend on the changed resources
            this.changedResources.addAll( discoveryParticipants.getDependentResources(
                Collections.unmodifiableSet( this.changedResources ), monitor ) );
                
            // Collection participants see the set already widened by discovery's dependents, so
            // they can add dependents of those too; both get read-only views and cannot alter the
            // set themselves.
            this.changedResources.addAll( collectionParticipants.getDependentResources(
                Collections.unmodifiableSet( this.changedResources ), monitor ) );

            // Run discovery participants
            discoveryParticipants.discover(
                Collections.unmodifiableSet( this.changedResources ), ProgressMonitorUtil.submon( monitor, 50 ) );

            // isInterrupted leaves the thread's flag set; the returned status has OK severity and
            // differs from the completion statuses, which use code 0, only by its code.
            if( Thread.currentThread().isInterrupted() )
            {
                return STATUS_INTERRUPTED;
            }

            // Run collection participants and add to the model
            collectionParticipants.collect(
                Collections.unmodifiableSet( this.changedResources ),
                DependencyModelManager.getInstance().getModel(), ctx, ProgressMonitorUtil.submon( monitor, 40 ) );

            if( Thread.currentThread().isInterrupted() )
            {
                return STATUS_INTERRUPTED;
            }
        }
        finally
        {
            ProgressMonitorUtil.worked( monitor, 10 );
        }

        return new Status( IStatus.OK, "oracle.eclipse.tools.common.services", 0,
                DependencyMessages.bind( DependencyMessages.projectCollectionJobCompleted, this.project.getName() ),
                null );
        
        }
        finally
        {
            // Runs after the inner finally on every path, including exceptions thrown by the
            // participants.
            ProgressMonitorUtil.done( monitor );
            if( !avoidUpdate )
            {
                DependencyModelManager.getInstance().getModel().updateListeners(
                    new DependencyModelEvent( DependencyModelEvent.EVENT_TYPE.UPDATED, this.project ) );
            }
        }
    }

    public int getPriority()
    {
        return 100;
    }

    public IProject getProject()
    {
        return this.project;
    }

    /**
     * Adds a resource change to the command. Must be an add, remove, or change
     * kind. Ignores marker and descriptor only modifications of existing
     * resources.
     * 
     * @param resourceChange the resource change
     */
    public void addResource(
        IResourceChange resourceChange )
    {
        // Example: CHANGED with only the MARKERS flag is skipped; CHANGED with MARKERS plus any
        // other flag, or any ADDED change, goes on to the file checks.
        switch( resourceChange.getKind() )
        {
            case ADDED:
                // fall through
            case CHANGED:
                Set<IResourceChange.FLAG> importantFlags = new HashSet<IResourceChange.FLAG>(resourceChange.getFlags());
                importantFlags.remove( IResourceChange.FLAG.MARKERS );
                importantFlags.remove( IResourceChange.FLAG.DESCRIPTION );
                if( importantFlags.isEmpty() && ( resourceChange.getKind() != IResourceChange.KIND.ADDED ) )
                {
                    break; // these flags do not require a re-collection
                }
                IResource resource = resourceChange.getResource();
                // Only plain files that are neither derived, checking ancestors too, nor mounted
                // are kept; folders and projects are ignored here.
                if( ( resource.getType() == IResource.FILE ) && 
                    !resource.isDerived( IResource.CHECK_ANCESTORS ) &&
                    !URIUtil.isMountedResource( resource ) )
                {
                    this.changedResources.add( resource );
                }
                break;
            case REMOVED:
                // Recorded without the type, derived and mounted checks that added and changed
                // resources must pass.
                this.removedResources.add( resourceChange.getResource() );
                break;
            default:
                break;
        }
    }

    /**
     * Returns true if there are changes for the command
     * 
     * @return flag indicating if there are changes in the command
     */
    public boolean hasChanges()
    {
        // True when either set has an entry, so a command holding only removals still counts as
        // having changes.
        if( this.removedResources.isEmpty() && this.changedResources.isEmpty() )
        {
            return false;
        }
        return true;
    }

    /**
     * Adds all of the resources in the project to the command as 'changed'
     * resources
     */
    public void addAllProjectResources()
    {
        try
        {
            if( this.project.isAccessible() )
            {
                // The visitor answers true for every resource, so the walk descends even into
                // skipped and inaccessible ones; unlike addResource it keeps folders and the
                // project itself when they pass the filter, and output files are only dropped
                // later in execute.
                this.project.accept( new IResourceVisitor()
                {

                    public boolean visit(
                        IResource resource )
                        throws CoreException
                    {
                        if( !resource.isAccessible() )
                        {
                            return true;
                        }
                        if( !resource.isTeamPrivateMember() && !resource.isDerived( IResource.CHECK_ANCESTORS ) &&
                            !URIUtil.isMountedResource( resource ) )
                        {
                            ResourceSetCommand.this.changedResources.add( resource );
                        }
                        return true;
                    }
                } );
            }
        }
        catch( CoreException e )
        {
            // The failure is logged and swallowed; resources visited before it stay in the set.
            LoggingService.logException( "oracle.eclipse.tools.common.services", e );
        }
    }

    @Override
    public int hashCode()
    {
        HashCodeUtil hcu = HashCodeUtil.newInstance();
        hcu.hash( this.getProject() );
        hcu.hash( this.changedResources );
        hcu.hash( this.removedResources );
        return hcu.getHashCode();
    }

    @Override
    public boolean equals(
        Object obj )
    {
        if( obj instanceof ResourceSetCommand )
        {
            ResourceSetCommand command = (ResourceSetCommand) obj;
            // Set equality ignores order, so the same entries added in a different order still
            // compare equal; the project check is null-safe.
            if( this.changedResources.equals( command.changedResources ) &&
                this.removedResources.equals( command.removedResources ) )
            {
                return this.project == null ? command.getProject() == null : this.project.equals( command.getProject() );
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        // Only the project is shown; printChangedResources traces the changed set.
        return new StringBuilder().append( "ResourceSetCommand [" ).append( this.project ).append( "]" ).toString();
    }

    /**
     * Prints the changed resources
     */
    public void printChangedResources()
    {
        TraceOptions.log( new StringBuilder().append("ResourceSetCommand changed resources: ").append(
                this.changedResources).toString() );
    }

    private void writeObject(
        ObjectOutputStream out )
        throws IOException
    {
        SerializationUtil su = SerializationUtil.forOutput(out);

        // After the project, each set is written as a count followed by its resources, changed
        // first and removed second; readObject depends on this exact layout.
        su.writeResource(this.project);
        // Save the number of changedResources
        out.writeInt(this.changedResources.size());
        for( IResource res : this.changedResources )
        {
            su.writeResource(res);
        }

        // Save the number of removedResources
        out.writeInt(this.removedResources.size());
        for( IResource res : this.removedResources )
        {
            su.writeResource(res);
        }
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
        // Get changed resources
        int size = in.readInt();
        Set<IResource> cRes = new LinkedHashSet<IResource>();
        for( int i = 0; i < size; i++ )
        {
            cRes.add(su.readResource());
        }
        // The final sets are replaced through the helper with fresh LinkedHashSets that keep the
        // written order.
        su.setFinalField(this, "changedResources", Set.class, cRes);

        // Get removed resources
        size = in.readInt();
        Set<IResource> rRes = new LinkedHashSet<IResource>();
        for( int i = 0; i < size; i++ )
        {
            rRes.add(su.readResource());
        }
        su.setFinalField(this, "removedResources", Set.class, rRes);
    }

    private boolean isJavaProjectOutputResource(
        IResource resource )
    {
        // Uses the resource's own project, not the command's, to find the output folders.
        IProject project = resource.getProject();

        if( !project.exists() )
        {
            return false;
        }

        // Check if has java nature
        try
        {
            // Projects without the Java nature, or whose nature cannot be read, have no output
            // folders to exclude.
            if( !project.hasNature( JavaCore.NATURE_ID ) )
            {
                return false;
            }
        }
        catch( CoreException e )
        {
            return false;
        }

        // Get the output paths
        Set<IPath> outputPaths = null;
        IJavaProject javaProject = JavaCore.create( project );
        if( javaProject != null )
        {
            try
            {
                outputPaths = JavaUtil.getOutputPaths( javaProject );
            }
            catch( JavaModelException jme )
            {
                // A Java model failure is logged and leaves outputPaths null, so the resource is
                // kept.
                LoggingService.logException( "oracle.eclipse.tools.common.services", jme );
            }
        }

        if( outputPaths != null )
        {
            for( IPath outputPath : outputPaths )
            {
                // isPrefixOf compares whole segments: /p/bin matches /p/bin/a/B.class but not
                // /p/binary/B.class.
                if( outputPath.isPrefixOf( resource.getFullPath() ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

}
