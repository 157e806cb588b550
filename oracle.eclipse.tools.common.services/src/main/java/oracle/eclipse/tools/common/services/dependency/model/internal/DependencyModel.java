/*
 * Default dependency model that keeps artifacts in one IArtifactStore, chosen at construction from
 * the highest-priority artifactStore extension and falling back to MemoryStore. The store is
 * seeded with an artifact for the workspace root. Resource artifacts are found by full path and
 * created parent-first. Removal strips references, then recursively removes owned virtual
 * artifacts, then the artifact itself. Every query and change is delegated to the store, with
 * store exceptions logged and turned into null, an empty set or a no-op. Registered listeners hear
 * of loads, project closes and explicit updates, and saving and loading are passed straight to the
 * store.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IVirtualArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactModificationOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQuery;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ClearArtifactsOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.IArtifactStore;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactReferencesQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactsQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.internal.MemoryStore;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.internal.NonTransactionalArtifactAddOperation;
import oracle.eclipse.tools.common.services.dependency.model.DependencyModelEvent;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModelListener;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.InvalidOperationException;
import oracle.eclipse.tools.common.services.transaction.InvalidQueryException;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * This class contains the {@link IDependencyModel} implementation
 * that is used by default.
 * 
 */
public class DependencyModel implements IDependencyModel
{
    /**
     * Chosen once in the constructor and never replaced; every query, modification, store and load
     * goes through it.
     */
    private final IArtifactStore store;
    /**
     * Kept so the root artifact can be put back after a clear and returned when the workspace root
     * is ensured.
     */
    private final ResourceArtifact rootArtifact;

    /**
     * Guarded by synchronizing on the list itself. Notifications run while holding that lock, so
     * another thread adding or removing a listener waits until every listener has been called.
     */
    private final List<IDependencyModelListener> listeners = new ArrayList<IDependencyModelListener>();

    /**
     * Constructs a new {@code DependencyModel} and determines 
     * which {@code IArtifactStore} implementation to use. If
     * an extension was not found for that simple type, then
     * we will default to the memory store.
     */
    public DependencyModel()
    {
        IExtensionRegistry extensionReg = Platform.getExtensionRegistry();
        IConfigurationElement[] contributions = extensionReg.getConfigurationElementsFor( "oracle.eclipse.tools.common.services.artifactStore" ); //$NON-NLS-1$
        //check to see which element is going to be used (based off priority of the element)
        String topPriorityClass = null;
        String topPriorityNS = "oracle.eclipse.tools.common.services"; //$NON-NLS-1$
        // A smaller number means a higher priority, and starting at Integer.MAX_VALUE lets any
        // parsed value below it win. Because the test is strict, a tie keeps the first
        // contribution seen. For priorities "5", "2" and "abc", the third is skipped and the one
        // with 2 is chosen.
        int topPriority = Integer.MAX_VALUE;
        for( IConfigurationElement curElem : contributions )
        {
            // A missing attribute gives null, and Integer.parseInt(null) throws
            // NumberFormatException, so such contributions are skipped like unparsable ones.
            String priString = curElem.getAttribute( "priority" ); //$NON-NLS-1$
            try
            {
                int priority = Integer.parseInt( priString );
                if( priority< topPriority )
                {
                    //this is higher priority (lower value), so use this plugin/class
                    topPriority = priority;
                    // The contributor name replaces the default namespace and is used as the
                    // plugin in which the class is instantiated.
                    topPriorityNS = curElem.getContributor().getName();
                    topPriorityClass = curElem.getAttribute( "class" ); //$NON-NLS-1$
                }
            }
            catch( NumberFormatException nfe )
            {
                //do nothing, continue to check the other contributions
            }
        }
        Object storeObj = null;
        if( topPriorityClass != null && topPriorityNS != null )
        {
            storeObj = PluginUtil.instantiate( topPriorityNS, topPriorityClass );
        }
        //instantiate it or create a MemoryStore if it failed creation
        if( storeObj instanceof IArtifactStore )
        {
            this.store = (IArtifactStore)storeObj;
        }
        else
        {
            this.store = new MemoryStore();
        }
        // The store must already be assigned here, because initializing the root artifact adds it
        // to the store.
        this.rootArtifact = initializeRootArtifact();
    }

    /**
     * The root artifact is added without a transaction context, so it is present in the store
     * before any transactional work begins.
     */
    private ResourceArtifact initializeRootArtifact()
    {
        ResourceArtifact ra = createResourceArtifact(
                ResourcesPlugin.getWorkspace().getRoot());
        addResourceArtifact( ra );
        return ra;
    }

    @Override
    public void addArtifact( final IArtifact artifact, final ITransactionContext context )
    {
        // An ADD operation bound to the caller's transaction context; failures are only logged, so
        // callers cannot tell whether the add happened.
        ArtifactModificationOperation op = new ArtifactModificationOperation(
                ArtifactModificationOperation.OperationType.ADD, artifact, context, null );
        try
        {
            this.store.modify( op );
        }
        catch( InvalidOperationException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
    }

    @Override
    public void addResourceArtifact( final ResourceArtifact artifact )
    {
        // Adds outside any transaction context, unlike addArtifact.
        NonTransactionalArtifactAddOperation op = new NonTransactionalArtifactAddOperation( artifact );
        try
        {
            this.store.modify( op );
        }
        catch( InvalidOperationException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
    }

    @Override
    public void addTypeArtifact( final TypeArtifact artifact )
    {
        // Same non-transactional add as for resource artifacts, applied to a type artifact.
        NonTransactionalArtifactAddOperation op = new NonTransactionalArtifactAddOperation( artifact );
        try
        {
            this.store.modify( op );
        }
        catch( InvalidOperationException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
    }

    @Override
    public ResourceArtifact ensureResourceArtifact( final IResource resource )
    {
        if( resource == null )
        {
            throw new NullPointerException( "resource was null" ); //$NON-NLS-1$
        }
        // The lookup is by full path with no transaction context.
        ResourceArtifact resourceArtifact = getResourceArtifact( resource, null );
        if( resourceArtifact == null )
        {
            // The workspace root has no parent, so without this branch the recursion below would
            // reach a null parent and throw. The stored root artifact is re-added and returned
            // instead of creating a new one.
            if( resource.getType() == IResource.ROOT )
            {
                //the artifact for the workspace root has already been created
                addResourceArtifact( rootArtifact );
                return rootArtifact;
            }
            // Ancestors are ensured before the child is created. For /p/src/A.java where only /p
            // has an artifact, the call ensures /p/src (finding /p), creates /p/src, then creates
            // A.java.
            ResourceArtifact parentResourceArtifact = ensureResourceArtifact( resource.getParent() );
            if( parentResourceArtifact == null )
            {
                return null;
            }
            resourceArtifact = createResourceArtifact( resource );
            addResourceArtifact( resourceArtifact);
        }
        return resourceArtifact;
    }

    /**
     * Same parent-first walk as the other overload, but lookups and new non-root artifacts go
     * through the given context. The root is still re-added without a context.
     */
    @Override
    public ResourceArtifact ensureResourceArtifact(
            final IResource resource, final ITransactionContext context )
    {
        if( resource == null )
        {
            throw new NullPointerException( "resource was null" ); //$NON-NLS-1$
        }
        ResourceArtifact resourceArtifact = getResourceArtifact( resource, context );
        if( resourceArtifact == null )
        {
            if( resource.getType() == IResource.ROOT )
            {
                //the artifact for the workspace root has already been created
                addResourceArtifact( rootArtifact );
                return rootArtifact;
            }
            ResourceArtifact parentResourceArtifact = ensureResourceArtifact(
                    resource.getParent() , context);
            if( parentResourceArtifact == null )
            {
                return null;
            }
            resourceArtifact = createResourceArtifact( resource );
            addArtifact( resourceArtifact, context );
        }
        return resourceArtifact;
    }

    /**
     * A null resource yields null; otherwise the artifact is whatever the path query finds under
     * the context.
     */
    private ResourceArtifact getResourceArtifact( final IResource resource,
                                                  final ITransactionContext context )
    {
        if( resource != null )
        {
            IPath resourcePath = resource.getFullPath();
            return queryArtifactByPath(resourcePath, context);
        }
        return null;
    }

    private ResourceArtifact createResourceArtifact( final IResource resource )
    {
        return new ResourceArtifact( resource );
    }

    @Override
    public void projectClosed( final IProject project, final ITransactionContext context )
    {
        // Listeners are told before anything is removed, while the project's artifacts are still
        // in the store.
        notifyListenersOfProjectClose( project );
        ArtifactQuery query = new ArtifactQuery.Builder().setProject( project ).build();
        try
        {
            IQueryResult result = this.store.query( query );
            // Only a multiple-artifact result is processed; any other result type skips straight
            // to removing the project's own resource artifact.
            if( result instanceof MultipleArtifactsQueryResult )
            {
                //make a copy of the collection
                Set<IArtifact> artifacts = new HashSet<IArtifact>(
                        ( (MultipleArtifactsQueryResult)result ).getArtifacts() );
                // Iteration runs over the HashSet built above rather than the query result, so the
                // removals in this loop do not iterate the result set itself.
                for( IArtifact artifact : artifacts )
                {
                    //remove the references first
                    artifact.removeReferences();
                    //remove the dependencies that this artifact owns
                    removeOwnedArtifact(artifact, context);
                    //remove it from the store
                    removeArtifact(artifact, context);
                }
            }
            // The project's resource artifact is looked up by path afterwards and removed if the
            // lookup still finds it.
            ResourceArtifact projectArtifact = getResourceArtifact( project, context );
            if( projectArtifact != null )
            {
                removeArtifact( projectArtifact, context );
            }
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
    }

    @Override
    public void resourceRemoved( final IResource resource, final ITransactionContext context )
    {
        // Only the artifact at this resource's path is removed; artifacts of resources below it
        // are not visited here.
        ResourceArtifact resourceArtifact = getResourceArtifact( resource, context );
        if( resourceArtifact == null )
        {
            //trying to remove something unknown - get out
            return;
        }
        // remove the references
        resourceArtifact.removeReferences();
        //remove the deps that this resource owns
        removeOwnedArtifact(resourceArtifact, context);
        //remove it from the store
        removeArtifact(resourceArtifact, context);
    }

    /**
     * Depth-first: for each owned virtual artifact, its own owned artifacts go first, then its
     * references, then the artifact itself. Owned artifacts that are not virtual are left in the
     * store.
     */
    private void removeOwnedArtifact( final IArtifact owningArtifact, final ITransactionContext context )
    {
        Set<IArtifact> ownedArtifacts = queryArtifactsByOwner( owningArtifact );
        for( IArtifact ownedArtifact : ownedArtifacts )
        {
            if( ownedArtifact instanceof IVirtualArtifact )
            {
                removeOwnedArtifact( ownedArtifact, context );
                ownedArtifact.removeReferences();
                removeArtifact( ownedArtifact, context );
            }
        }
    }

    @Override
    public IArtifact queryArtifactsByOwnerNameAndType( final IArtifact owner,
                                                           final String name,
                                                           final String type )
    {
        ArtifactQuery query = new ArtifactQuery.Builder().setOwner( owner )
                .setName( name ).setType( type ).build();
        IQueryResult result = null;
        try
        {
            result = this.store.query( query );
            // Any result other than a single-artifact result, as well as a query error, gives
            // null.
            if( !( result instanceof ArtifactQueryResult ) )
            {
                return null;
            }
            return ( (ArtifactQueryResult)result ).getArtifact();
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
            return null;
        }
    }

    @Override
    public Set<IArtifact> queryArtifactsByOwner( final IArtifact owner )
    {
        ArtifactQuery query = new ArtifactQuery.Builder().setOwner( owner ).build();
        IQueryResult result = null;
        try
        {
            result = this.store.query( query );
            // Returns null, not an empty set, when the store answers with another result type or
            // the query fails.
            if( !( result instanceof MultipleArtifactsQueryResult ) )
            {
                return null;
            }
            return ( (MultipleArtifactsQueryResult)result ).getArtifacts();
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
            return null;
        }
    }

    @Override
    public Set<IArtifactReference> queryArtifactsByReferredArtifact( final IArtifact artifact )
    {
        ArtifactQuery query =
                new ArtifactQuery.Builder().setReferredArtifact( artifact ).build();
        IQueryResult result = null;
        try
        {
            result = this.store.query( query );
            // Unlike the other set queries, this one returns an empty set on any other result type
            // or on a query error.
            if( result instanceof MultipleArtifactReferencesQueryResult )
            {
                return ( (MultipleArtifactReferencesQueryResult)result )
                        .getArtifactReferences();
            }
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
        return Collections.emptySet();
    }

    @Override
    public ResourceArtifact queryArtifactByPath( final IPath path )
    {
        // Public lookups always run with no transaction context.
        return queryArtifactByPath( path, null );
    }

    private ResourceArtifact queryArtifactByPath( final IPath path,
                                                  final ITransactionContext context )
    {
        ArtifactQuery query =
                    new ArtifactQuery.Builder().setPath( path )
                            .setTransactionContext( context ).build();
        IQueryResult result = null;
        try
        {
            result = this.store.query( query );
            // Null unless the store returns a single artifact that is a ResourceArtifact.
            if( !( result instanceof ArtifactQueryResult ) )
            {
                return null;
            }
            IArtifact artifact = ( (ArtifactQueryResult)result ).getArtifact();
            if( !( artifact instanceof ResourceArtifact ) )
            {
                return null;
            }
            return (ResourceArtifact)artifact;
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
            return null;
        }
    }

    @Override
    public void removeArtifact( final IArtifact artifact,
                                final ITransactionContext context )
    {
        // A REMOVE operation under the given context; failures are logged and otherwise ignored.
        ArtifactModificationOperation op = new ArtifactModificationOperation(
                ArtifactModificationOperation.OperationType.REMOVE, artifact, context, null );
        try
        {
            this.store.modify( op );
        }
        catch( InvalidOperationException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
    }

    @Override
    public Set<IArtifact> queryArtifactsByTypes(
            final Set<String> types, final IProject project )
    {
        // Combines the type set and the project in one query; as with queryArtifactsByOwner, a
        // mismatched result or an error gives null.
        ArtifactQuery query = new ArtifactQuery.Builder().setArtifactTypes( types )
                .setProject( project ).build();
        IQueryResult result = null;
        try
        {
            result = this.store.query( query );
            if( !( result instanceof MultipleArtifactsQueryResult ) )
            {
                return null;
            }
            return ( (MultipleArtifactsQueryResult)result ).getArtifacts();
        }
        catch( InvalidQueryException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
            return null;
        }
    }
    
    @Override
    public void addListener( final IDependencyModelListener listener )
    {
        synchronized( this.listeners )
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener( final IDependencyModelListener listener )
    {
        synchronized( this.listeners )
        {
            listeners.remove(listener);
        }
    }

    @Override
    public void updateListeners( final DependencyModelEvent event )
    {
        synchronized( this.listeners )
        {
            // Listeners are called in registration order, and a listener that throws stops the
            // remaining ones from being called.
            for( IDependencyModelListener listener : listeners )
            {
                listener.modelChanged( event );
            }
        }
    }

    private void notifyListenersOfProjectClose( final IProject project )
    {
        synchronized( this.listeners )
        {
            for( IDependencyModelListener listener : listeners )
            {
                listener.projectClosed( project );
            }
        }
    }

    @Override
    public void clear( final IProgressMonitor monitor, final ITransactionContext context )
    {
        // Clears the whole store under the context, with the monitor handed to the operation.
        ClearArtifactsOperation op = new ClearArtifactsOperation( context, monitor );
        try
        {
            this.store.modify( op );
        }
        catch( InvalidOperationException e )
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
        // The root artifact is added back after every clear, even if the clear failed, so the
        // model keeps its root; this time it goes through the transaction context.
        addArtifact( this.rootArtifact, context );
    }

    @Override
    public void clear( final IProject project, final IProgressMonitor monitor,
                       final ITransactionContext context )
    {
        // The whole visit counts as a single unit of work.
        ProgressMonitorUtil.beginTask( monitor,
                                       NLS.bind( Messages.DependencyModel_clear, project.getName() ),
                                                 1 );
        try
        {
            // Visits every resource under the project. A resource that has an artifact has its
            // owned virtual artifacts and the artifact itself removed; one without is skipped, as
            // ensuring it would add back the parents removed earlier in the visit.
            project.accept( new IResourceVisitor() {
                public boolean visit( final IResource resource ) throws CoreException
                {
                    IArtifact resourceArtifact = getResourceArtifact( resource, context );
                    if( resourceArtifact == null )
                    {
                        return true;
                    }

                    // remove resource artifact dependencies
                    removeOwnedArtifact( resourceArtifact, context );
                    removeArtifact( resourceArtifact , context );

                    // Returning true keeps the visit going into children even after their parent's
                    // artifact has been removed.
                    return true;
                }
            } );
            // Reported only when the visit completes. done() in the finally block ends the task on
            // both success and failure.
            ProgressMonitorUtil.worked( monitor, 1 );
        }
        catch( CoreException e )
        {
            // accept throws CoreException when, for example, the project does not exist or is
            // closed; that error is logged and the clear stops.
            LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
        }
        finally
        {
            ProgressMonitorUtil.done( monitor );
        }
    }

    @Override
    public IStatus store( final IProject project, final int saveNumber, final int prevSaveNumber )
    {
        // Persistence is left entirely to the store, including what the save numbers mean.
        return this.store.store( project, saveNumber, prevSaveNumber );
    }

    @Override
    public IStatus load( final IProject project, final int saveNumber )
    {
    	// Listeners get BEFORE_UPDATE before the store loads and UPDATED after it, whatever status
    	// the load returns.
    	updateListeners( new DependencyModelEvent( DependencyModelEvent.EVENT_TYPE.BEFORE_UPDATE, project ) );
        IStatus status = this.store.load( project, saveNumber );
        updateListeners( new DependencyModelEvent( DependencyModelEvent.EVENT_TYPE.UPDATED, project ) );
        return status;
    }
    
    /**
     * Hands out the store itself, so calls made on it directly bypass the logging and listener
     * handling in this class.
     */
    public IArtifactStore getDataSource()
    {
    	return this.store;
    }
}
