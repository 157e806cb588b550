/*
 * Keeps artifacts in memory in a master set and four lookup indexes (owner, resource path, type
 * and project), all guarded by one lock object. Queries read the indexes, then pass the result to
 * the transaction bound to the query's context, if there is one, and return what it gives back.
 * Modifications go to that transaction, except the non-transactional add, which writes straight
 * into the indexes. In this class only the inner bridge writes the indexes, and the bridge is
 * handed to the transaction manager when a transaction starts. Load and save go to a persistence
 * manager, each inside its own transaction that is committed afterward.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactModificationOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQuery;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ClearArtifactsOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.IArtifactStore;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactReferencesQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactsQueryResult;
import oracle.eclipse.tools.common.services.transaction.IModificationOperation;
import oracle.eclipse.tools.common.services.transaction.IQuery;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.InvalidOperationException;
import oracle.eclipse.tools.common.services.transaction.InvalidQueryException;
import oracle.eclipse.tools.common.services.transaction.TransactionService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * MemoryStore is a memory based storage for artifacts
 */
public class MemoryStore implements IArtifactStore
{
    /**
     * Every artifact added through the bridge; the referred-artifact query walks this whole set.
     */
    private final transient Set<IArtifact> mArtifacts;
    /**
     * Maps an owner, which may be null, to the artifacts it owns; remove drops a set once it is
     * empty, so an absent key means no owned artifacts.
     */
    private final transient Map<IArtifact, Set<IArtifact>> mOwnerIndex;
    /**
     * One ResourceArtifact per full workspace path, so a later artifact with the same path
     * replaces the earlier entry.
     */
    private final transient Map<IPath, ResourceArtifact> mPathIndex;
    /**
     * Maps each type name to the artifacts of that type; empty sets are dropped just as in the
     * owner index.
     */
    private final transient Map<String, Set<IArtifact>> mTypeIndex;
    /**
     * Holds ResourceArtifacts under their resource's project and TypeArtifacts under their
     * non-null project; other kinds of artifact are never listed here.
     */
    private final transient Map<IProject, Set<IArtifact>> mProjectIndex;
    private final transient MemoryStoreTransactionManager mTransactionManager;
    private final transient MemoryStorePersistenceManager mPersistenceManager;
    private final transient MemoryStoreTransactionBridge mTransactionBridge;

    /**
     * The single monitor for the five collections above; every read and write of them in this
     * class synchronizes on it.
     */
    private final transient Object mIndexSynchronizedLock;

    /**
     * Creates a MemoryStore instance
     */
    public MemoryStore( )
    {
        // Create indexes
        this.mArtifacts = new HashSet<IArtifact>( );
        this.mOwnerIndex = new HashMap<IArtifact, Set<IArtifact>>( );
        this.mPathIndex = new HashMap<IPath, ResourceArtifact>( );
        this.mTypeIndex = new HashMap<String, Set<IArtifact>>( );
        this.mProjectIndex = new HashMap<IProject, Set<IArtifact>>( );

        // The persistence manager receives this store itself, while the bridge is only passed on
        // when start is called.
        this.mTransactionManager = new MemoryStoreTransactionManager( );
        this.mPersistenceManager = new MemoryStorePersistenceManager( this );
        this.mTransactionBridge = new MemoryStoreTransactionBridge( );

        this.mIndexSynchronizedLock = new Object( );
    }

    /**
     * {@inheritDoc}
     */
    public void modify( IModificationOperation operation ) throws InvalidOperationException
    {
        // Finds the transaction bound to the operation's context; each branch below acts on that
        // transaction, except the non-transactional add.
        MemoryStoreTransaction tx = this.mTransactionManager.getTransaction( operation );

        if( operation instanceof ClearArtifactsOperation )
        {

            tx.clear( );
        }

        else if( operation instanceof ArtifactModificationOperation )
        {

            ArtifactModificationOperation artifactOp = (ArtifactModificationOperation) operation;

            // The default branch is not reached by ADD or REMOVE; it throws for any type added to
            // the enum later.
            switch( artifactOp.getType( ) )
            {
                case ADD:
                    tx.add( artifactOp.getArtifact( ) );
                    break;
                case REMOVE:
                    tx.remove( artifactOp.getArtifact( ) );
                    break;
                default:
                    throw new InvalidOperationException( );
            }
        }
        else if( operation instanceof NonTransactionalArtifactAddOperation )
        {
            // Bypasses any transaction and writes the artifact into the indexes at once, under the
            // index lock.
            mTransactionBridge.add( ( (NonTransactionalArtifactAddOperation) operation ).getArtifact( ) );
        }
        else
        {

            // Any other operation class is rejected, with the operation's text as the message.
            throw new InvalidOperationException( operation.toString( ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult query( IQuery query ) throws InvalidQueryException
    {
        if( query instanceof ArtifactQuery )
        {

            ArtifactQuery artifactQuery = (ArtifactQuery) query;

            IQueryResult result = null;

            // Only the first criterion that is set is used, in this order: path, type set
            // (filtered by project), project, referred artifact, then owner. For example, a query
            // with both a path and a project returns only the path lookup.
            if( artifactQuery.getPath( ) != null )
            {
                result = new ArtifactQueryResult( queryArtifactByPath( artifactQuery.getPath( ) ) );
            }
            else if( artifactQuery.getArtifactTypes( ) != null )
            {
                result = new MultipleArtifactsQueryResult( queryArtifactsByTypes( artifactQuery.getArtifactTypes( ),
                                                                                  artifactQuery.getProject( ) ) );
            }
            else if( artifactQuery.getProject( ) != null )
            {
                result = new MultipleArtifactsQueryResult( queryArtifactsByProject( artifactQuery.getProject( ) ) );
            }
            else if( artifactQuery.getReferredArtifact( ) != null )
            {
                // This branch yields the references that point at the artifact, not the artifacts
                // holding them.
                result = new MultipleArtifactReferencesQueryResult( queryArtifactsByReferredArtifact( artifactQuery.getReferredArtifact( ) ) );
            }
            else
            {

                // With no owner and none of the criteria above, the result stays null. An owner
                // with both name and type gives one artifact; an owner with only one of them, such
                // as a name alone, gives all of its owned artifacts.
                IArtifact owner = artifactQuery.getOwner( );
                String name = artifactQuery.getName( );
                String type = artifactQuery.getType( );

                if( owner != null )
                {

                    if( ( name != null ) && ( type != null ) )
                    {

                        result = new ArtifactQueryResult( queryArtifactsByOwnerNameAndType( owner, name, type ) );
                    }
                    else
                    {

                        result = new MultipleArtifactsQueryResult( queryArtifactsByOwner( owner ) );
                    }
                }
            }

            // The index result, which may be null, goes to the transaction's reconcile, and its
            // return value replaces the result; with no transaction for the context, the index
            // result is returned as it is.
            MemoryStoreTransaction tx = this.mTransactionManager.getTransaction( artifactQuery );

            if( tx != null )
            {

                result = tx.reconcile( query, result );
            }

            return result;
        }

        // Any query that is not an ArtifactQuery is rejected with its text as the message.
        throw new InvalidQueryException( query.toString( ) );
    }

    /**
     * Scans the owner's set for the first artifact whose name and type both equal the arguments;
     * the caller guarantees both are non-null. If several match, set order decides which one is
     * returned. Returns null when the owner has no set or nothing matches.
     */
    private IArtifact queryArtifactsByOwnerNameAndType( IArtifact owner, String name, String type )
    {
        synchronized( this.mIndexSynchronizedLock )
        {
            Set<IArtifact> ownedArtifacts = this.mOwnerIndex.get( owner );

            if( ownedArtifacts != null )
            {

                for( IArtifact artifact : ownedArtifacts )
                {

                    if( ( name.equals( artifact.getName( ) ) ) && ( type.equals( artifact.getType( ) ) ) )
                    {

                        return artifact;
                    }
                }
            }

            return null;
        }
    }

    /**
     * The copy is made inside the lock, so the caller can iterate it after the lock is released
     * while the bridge changes the original set.
     */
    private Set<IArtifact> queryArtifactsByOwner( IArtifact owner )
    {
        Set<IArtifact> copy = null;

        synchronized( this.mIndexSynchronizedLock )
        {
            Set<IArtifact> artifacts = this.mOwnerIndex.get( owner );

            if( artifacts == null )
            {
                return Collections.emptySet( );
            }

            // A capacity of the set's size with load factor 1.0 lets the copy take every element
            // without rehashing.
            copy = new LinkedHashSet<IArtifact>( artifacts.size( ), 1.0f );
            copy.addAll( artifacts );
        }

        return Collections.unmodifiableSet( copy );
    }

    /**
     * Joins the sets of every requested type, keeping an artifact only when its project equals the
     * given one; a null project matches only artifacts that have none. For example, types {A, B}
     * with project P give every A or B artifact in P. Types missing from the index add nothing.
     */
    private Set<IArtifact> queryArtifactsByTypes( Set<String> artifactTypes, IProject project )
    {
        Set<IArtifact> artifacts = new HashSet<IArtifact>( );

        synchronized( this.mIndexSynchronizedLock )
        {

            for( String type : artifactTypes )
            {

                Set<IArtifact> typedArtifacts = this.mTypeIndex.get( type );

                if( typedArtifacts != null )
                {

                    for( IArtifact artifact : typedArtifacts )
                    {
                        if( ( ( project == null ) && ( artifact.getProject( ) == null ) )
                            || ( ( project != null ) && ( project.equals( artifact.getProject( ) ) ) ) )
                        {
                            artifacts.add( artifact );
                        }
                    }
                }
            }
        }

        // An empty result returns the shared immutable empty set instead of wrapping the new set.
        if( artifacts.isEmpty( ) )
        {
            return Collections.emptySet( );
        }

        return Collections.unmodifiableSet( artifacts );
    }

    /**
     * A direct map lookup, giving null when no ResourceArtifact has this full path.
     */
    private ResourceArtifact queryArtifactByPath( IPath path )
    {
        synchronized( this.mIndexSynchronizedLock )
        {
            return this.mPathIndex.get( path );
        }
    }

    /**
     * Collects every reference of every stored artifact under the lock, then calls refersTo on
     * each after the lock is released, so those calls never hold the index lock. The cost grows
     * with the total number of references in the store, not with the number that match.
     */
    private Set<IArtifactReference> queryArtifactsByReferredArtifact( IArtifact artifact )
    {
        Set<IArtifactReference> referringArtifacts = new LinkedHashSet<IArtifactReference>( );
        // The set drops equal references that come from different artifacts, so each is tested
        // only once.
        Set<IArtifactReference> referencesToCheck = new LinkedHashSet<IArtifactReference>( );
        synchronized( this.mIndexSynchronizedLock )
        {
            for( IArtifact referringArtifact : this.mArtifacts )
            {
                for( IArtifactReference reference : referringArtifact.getReferences( ) )
                {
                    referencesToCheck.add( reference );
                }
            }
        }
        for( IArtifactReference reference : referencesToCheck )
        {
            if( reference.refersTo( artifact ) )
            {
                referringArtifacts.add( reference );
            }
        }
        return Collections.unmodifiableSet( referringArtifacts );
    }

    /**
     * Returns an unmodifiable snapshot of the project's set, or the empty set when the project has
     * no entry, as happens once remove has emptied it.
     */
    private Set<IArtifact> queryArtifactsByProject( IProject project )
    {
        Set<IArtifact> projectArtifacts = null;
        synchronized( this.mIndexSynchronizedLock )
        {
            projectArtifacts = this.mProjectIndex.get( project );
            if( projectArtifacts == null )
            {
                projectArtifacts = Collections.emptySet( );
            }
            else
            {
                projectArtifacts = Collections.unmodifiableSet( new LinkedHashSet<IArtifact>( projectArtifacts ) );
            }
        }
        return projectArtifacts;
    }

    /**
     * Registers the context with the transaction manager and gives it the bridge, the object in
     * this class that writes the indexes.
     */
    public void start( ITransactionContext context )
    {
        this.mTransactionManager.start( context, this.mTransactionBridge );
    }

    public void end( ITransactionContext context )
    {
        this.mTransactionManager.end( context );
    }

    /**
     * This call and the other lifecycle calls around it pass the context straight to the
     * transaction manager; the store keeps no transaction state of its own.
     */
    public IStatus prepare( ITransactionContext context )
    {
        return this.mTransactionManager.prepare( context );
    }

    public void commit( ITransactionContext context, IProgressMonitor monitor )
    {
        this.mTransactionManager.commit( context, monitor );
    }

    public void rollback( ITransactionContext context )
    {
        this.mTransactionManager.rollback( context );
    }

    public void forget( ITransactionContext context )
    {
        this.mTransactionManager.forget( context );
    }

    /**
     * Runs the load in a new transaction and commits it in the finally block, so the commit
     * happens whether the load returns or throws; the commit gets a null progress monitor.
     */
    public IStatus load( IProject project, int saveNumber )
    {
        ITransactionContext ctx = TransactionService.getInstance( ).createTransaction( );

        try
        {
            return this.mPersistenceManager.load( project, saveNumber, ctx );
        }
        finally
        {
            TransactionService.getInstance( ).commit( ctx, null );
        }
    }

    /**
     * Same pattern as load: a separate transaction for the save, committed even when the
     * persistence manager throws.
     */
    public IStatus store( IProject project, int saveNumber, int prevSaveNumber )
    {
        ITransactionContext ctx = TransactionService.getInstance( ).createTransaction( );

        try
        {
            return this.mPersistenceManager.store( project, saveNumber, prevSaveNumber, ctx );
        }
        finally
        {
            TransactionService.getInstance( ).commit( ctx, null );
        }
    }

    /**
     * Helper class for bridging individually transactional operations into a non-transactional core index.
     * @see MemoryStoreTransaction
     */
    class MemoryStoreTransactionBridge
    {
        /**
         * Adds the artifact to the master set and to the owner and type indexes, creating each set
         * the first time; a null owner or type becomes a null key, which HashMap allows.
         * ResourceArtifacts are then indexed by path and project, and TypeArtifacts by project
         * only when it is non-null.
         */
        void add( IArtifact artifact )
        {
            synchronized( MemoryStore.this.mIndexSynchronizedLock )
            {
                MemoryStore.this.mArtifacts.add( artifact );

                Set<IArtifact> ownedArtifacts = MemoryStore.this.mOwnerIndex.get( artifact.getOwner( ) );

                if( ownedArtifacts == null )
                {
                    ownedArtifacts = new HashSet<IArtifact>( );
                    MemoryStore.this.mOwnerIndex.put( artifact.getOwner( ), ownedArtifacts );
                }

                ownedArtifacts.add( artifact );

                Set<IArtifact> typedArtifacts = MemoryStore.this.mTypeIndex.get( artifact.getType( ) );

                if( typedArtifacts == null )
                {
                    typedArtifacts = new HashSet<IArtifact>( );
                    MemoryStore.this.mTypeIndex.put( artifact.getType( ), typedArtifacts );
                }

                typedArtifacts.add( artifact );
                if( artifact instanceof ResourceArtifact )
                {
                    // Path and project come from the workspace resource behind the artifact's
                    // location, not from the artifact's getProject.
                    IResource resource = ( (ResourceArtifact) artifact ).getLocation( ).getResource( );
                    IPath path = resource.getFullPath( );

                    MemoryStore.this.mPathIndex.put( path, (ResourceArtifact) artifact );

                    Set<IArtifact> projectArtifacts = MemoryStore.this.mProjectIndex.get( resource.getProject( ) );
                    if( projectArtifacts == null )
                    {
                        projectArtifacts = new HashSet<IArtifact>( );
                        MemoryStore.this.mProjectIndex.put( resource.getProject( ), projectArtifacts );
                    }
                    projectArtifacts.add( artifact );
                }
                else if( artifact instanceof TypeArtifact )
                {
                    IProject project = artifact.getProject( );
                    if( project != null )
                    {
                        Set<IArtifact> projectArtifacts = MemoryStore.this.mProjectIndex.get( project );
                        if( projectArtifacts == null )
                        {
                            projectArtifacts = new HashSet<IArtifact>( );
                            MemoryStore.this.mProjectIndex.put( project, projectArtifacts );
                        }
                        projectArtifacts.add( artifact );
                    }
                }
            }
        }

        /**
         * Reverses add for each index, and drops a set as soon as it becomes empty, so no key is
         * left mapping to an empty set.
         */
        void remove( IArtifact artifact )
        {
            synchronized( MemoryStore.this.mIndexSynchronizedLock )
            {
                MemoryStore.this.mArtifacts.remove( artifact );
                // Removes the map entry keyed by this artifact as owner; only the entry goes, and
                // the artifacts in it stay in the master set and the other indexes.
                MemoryStore.this.mOwnerIndex.remove( artifact );

                // A null owner is a key too, as add files artifacts without an owner under it.
                IArtifact owningArtifact = artifact.getOwner( );

                Set<IArtifact> ownedArtifacts = MemoryStore.this.mOwnerIndex.get( owningArtifact );

                if( ownedArtifacts != null )
                {

                    ownedArtifacts.remove( artifact );

                    if( ownedArtifacts.isEmpty( ) )
                    {

                        MemoryStore.this.mOwnerIndex.remove( owningArtifact );
                    }
                }

                if( artifact instanceof ResourceArtifact )
                {
                    IResource resource = ( (ResourceArtifact) artifact ).getLocation( ).getResource( );
                    IPath path = resource.getFullPath( );

                    // Removes whatever is stored under this path, which is this artifact unless
                    // another one with the same path was added after it.
                    MemoryStore.this.mPathIndex.remove( path );

                    // The resource's project is looked up again here, so it must match the project
                    // used by add for the entry to be found.
                    Set<IArtifact> projectArtifacts = MemoryStore.this.mProjectIndex.get( resource.getProject( ) );
                    if( projectArtifacts != null )
                    {
                        projectArtifacts.remove( artifact );
                        if( projectArtifacts.isEmpty( ) )
                        {
                            MemoryStore.this.mProjectIndex.remove( resource.getProject( ) );
                        }
                    }
                }
                else if( artifact instanceof TypeArtifact )
                {
                    IProject project = artifact.getProject( );
                    if( project != null )
                    {
                        Set<IArtifact> projectArtifacts = MemoryStore.this.mProjectIndex.get( project );
                        if( projectArtifacts != null )
                        {
                            projectArtifacts.remove( artifact );
                            if( projectArtifacts.isEmpty( ) )
                            {
                                MemoryStore.this.mProjectIndex.remove( project );
                            }
                        }
                    }
                }

                // The type index is pruned last; the removal order does not matter because the
                // whole method holds the lock.
                Set<IArtifact> typedArtifacts = MemoryStore.this.mTypeIndex.get( artifact.getType( ) );

                if( typedArtifacts != null )
                {

                    typedArtifacts.remove( artifact );

                    if( typedArtifacts.isEmpty( ) )
                    {

                        MemoryStore.this.mTypeIndex.remove( artifact.getType( ) );
                    }
                }
            }
        }

        /**
         * Reports five units of work, one for each collection emptied, and always calls done
         * through finally, even if clearing throws.
         */
        void clear( IProgressMonitor monitor )
        {
            ProgressMonitorUtil.beginTask( monitor, 5 );
            try
            {
                // All five collections are emptied in one hold of the lock, so a concurrent query
                // sees either the full state or an empty store, never a partly cleared one.
                synchronized( MemoryStore.this.mIndexSynchronizedLock )
                {
                    MemoryStore.this.mArtifacts.clear( );
                    ProgressMonitorUtil.worked( monitor, 1 );
                    MemoryStore.this.mOwnerIndex.clear( );
                    ProgressMonitorUtil.worked( monitor, 1 );
                    MemoryStore.this.mPathIndex.clear( );
                    ProgressMonitorUtil.worked( monitor, 1 );
                    MemoryStore.this.mTypeIndex.clear( );
                    ProgressMonitorUtil.worked( monitor, 1 );
                    MemoryStore.this.mProjectIndex.clear( );
                    ProgressMonitorUtil.worked( monitor, 1 );
                }
            }
            finally
            {
                ProgressMonitorUtil.done( monitor );
            }
        }
    }
}
