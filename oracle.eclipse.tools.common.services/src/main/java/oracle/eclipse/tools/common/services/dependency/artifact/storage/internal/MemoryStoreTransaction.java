/*
 * Buffers one transaction's artifact additions and removals and overlays them on query results
 * computed from the store's committed data, so code inside the transaction sees its own pending
 * changes. add, remove and clear record changes in insertion-ordered sets. reconcile merges those
 * changes into a committed result for a given query, and apply writes them to the store through
 * the bridge at commit. A clear empties the pending sets and hides all committed data; after it,
 * only later additions count.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQuery;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactReferencesQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactsQueryResult;
import oracle.eclipse.tools.common.services.transaction.IQuery;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class MemoryStoreTransaction
{
    /**
     * Kept in insertion order so that apply and the single-artifact lookup visit pending changes
     * in the order they were made.
     */
    private final Set<IArtifact> addedArtifacts = new LinkedHashSet<IArtifact>();
    private final Set<IArtifact> removedArtifacts = new LinkedHashSet<IArtifact>();

    private final Set<IArtifactReference> addedArtifactReferences = new LinkedHashSet<IArtifactReference>();
    private final Set<IArtifactReference> removedArtifactReferences = new LinkedHashSet<IArtifactReference>();

    /**
     * Once clear sets this, nothing here resets it. For the rest of the transaction reconcile
     * ignores committed data, and apply clears the store.
     */
    private boolean isCleared = false;

    private final MemoryStore.MemoryStoreTransactionBridge bridge;

    MemoryStoreTransaction( final long transactionID,
                            final MemoryStore.MemoryStoreTransactionBridge bridge )
    {
        this.bridge = bridge;
    }

    /**
     * Removals run before additions, so an artifact that is removed and then added again in the
     * same transaction ends up present. After a clear, the store is emptied and removals are
     * skipped. For example, add A, clear, add B, remove C applies as a clear of the store followed
     * by adding B.
     */
    IStatus apply( final IProgressMonitor monitor )
    {
        if ( !isCleared )
        {
            for ( final IArtifact removedArtifact : this.removedArtifacts )
            {
                bridge.remove( removedArtifact );
            }
        }
        else
        {
            bridge.clear( monitor );
        }

        for ( final IArtifact addedArtifact : this.addedArtifacts )
        {
            bridge.add( addedArtifact );
        }

        return Status.OK_STATUS;
    }

    /**
     * Reconcile the query results that we got from the store
     * and apply any pending modifications to this transaction.
     *
     * @param query  The query object
     * @param result The query result from the store
     *
     * @return Updated query result with any matching pending transaction modifications
     */
    IQueryResult reconcile( final IQuery query, final IQueryResult result )
    {
        // The result is the committed artifacts minus pending removals, plus the pending additions
        // that match the query; after a clear, the committed part is dropped entirely.
        if ( result instanceof MultipleArtifactsQueryResult )
        {
            Set<IArtifact> committedArtifacts = null;

            if ( this.isCleared )
            {
                committedArtifacts = new HashSet<IArtifact>();
            }
            else
            {
                // removeAll and addAll act on the set returned by getArtifacts, which is then
                // wrapped in a new result.
                committedArtifacts = ( (MultipleArtifactsQueryResult) result ).getArtifacts();
                committedArtifacts.removeAll( this.removedArtifacts );
            }

            committedArtifacts.addAll( filterArtifacts( this.addedArtifacts, query ) );

            return new MultipleArtifactsQueryResult( committedArtifacts );
        }
        else if ( result instanceof ArtifactQueryResult )
        {
            IArtifact artifact = null;

            // A committed single artifact is kept unless it was removed or the transaction was
            // cleared. Only when none is kept is a matching pending addition searched for.
            if ( !this.isCleared )
            {
                artifact = ( (ArtifactQueryResult) result ).getArtifact();

                if ( this.removedArtifacts.contains( artifact ) )
                {
                    artifact = null;
                }
            }

            if ( artifact == null )
            {
                artifact = filterArtifact( this.addedArtifacts, query );
            }

            return new ArtifactQueryResult( artifact );
        }
        else if ( result instanceof MultipleArtifactReferencesQueryResult )
        {
            Set<IArtifactReference> committedArtifactReferences = null;

            if ( this.isCleared )
            {
                committedArtifactReferences = new HashSet<IArtifactReference>();
            }
            else
            {
                committedArtifactReferences = ( (MultipleArtifactReferencesQueryResult) result ).getArtifactReferences();
                committedArtifactReferences.removeAll( this.removedArtifactReferences );
            }

            committedArtifactReferences.addAll( filterArtifactReferences( this.addedArtifactReferences, query ) );

            return new MultipleArtifactReferencesQueryResult( committedArtifactReferences );
        }

        // Results of any other type are returned without pending changes applied.
        return result;
    }

    public void add( final IArtifact artifact )
    {
        this.addedArtifacts.add( artifact );
    }

    /**
     * Removing cancels a pending addition of the same artifact. The removal is recorded even when
     * the artifact was only pending, so reconcile also hides any committed copy.
     */
    public void remove( final IArtifact artifact )
    {
        this.addedArtifacts.remove( artifact );

        this.removedArtifacts.add( artifact );
    }

    /**
     * Pending changes made before the clear are discarded, not applied, and the reference sets are
     * emptied along with the artifact sets.
     */
    public void clear()
    {
        this.addedArtifactReferences.clear();
        this.addedArtifacts.clear();

        this.removedArtifactReferences.clear();
        this.removedArtifacts.clear();

        this.isCleared = true;
    }

    private Set<IArtifactReference> filterArtifactReferences( final Set<IArtifactReference> artifactReferences,
                                                              final IQuery query )
    {
        return Collections.emptySet();
    }

    /**
     * Returns the first pending addition, in insertion order, that matches the query. With a path
     * set, it looks for a ResourceArtifact whose resource full path equals that path. With no
     * path, it needs owner, name and type all set and all equal. Queries of any other shape, and
     * non-ArtifactQuery queries, return null.
     */
    private IArtifact filterArtifact( final Set<IArtifact> artifacts,
                                      final IQuery query )
    {
        if ( query instanceof ArtifactQuery )
        {
            final ArtifactQuery artifactQuery = (ArtifactQuery) query;

            if ( artifactQuery.getPath() != null )
            {
                for ( final IArtifact artifact : artifacts )
                {
                    if ( artifact instanceof ResourceArtifact )
                    {
                        final ResourceArtifact resourceArtifact = (ResourceArtifact) artifact;
                        final IResource resource = resourceArtifact.getLocation().getResource();

                        if ( artifactQuery.getPath().equals( resource.getFullPath() ) )
                        {
                            return resourceArtifact;
                        }
                    }
                }

                return null;
            }
            else if ( ( artifactQuery.getOwner() != null ) && ( artifactQuery.getName() != null ) &&
                      ( artifactQuery.getType() != null ) )
            {
                for ( final IArtifact artifact : artifacts )
                {
                    if ( artifactQuery.getOwner().equals( artifact.getOwner() ) &&
                         artifactQuery.getName().equals( artifact.getName() ) &&
                         artifactQuery.getType().equals( artifact.getType() ) )
                    {
                        return artifact;
                    }
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Uses one criterion, chosen by precedence: artifact types (checked together with project,
     * which must then be non-null), else project, else owner; a referred-artifact query throws
     * UnsupportedOperationException. A query with none of these, or one that is not an
     * ArtifactQuery, matches no pending additions. Example: a query with both project P and owner
     * O returns every pending artifact of P, whatever its owner.
     */
    private Set<IArtifact> filterArtifacts( final Set<IArtifact> artifacts,
                                            final IQuery query )
    {
        if ( query instanceof ArtifactQuery )
        {
            final ArtifactQuery artifactQuery = (ArtifactQuery) query;
            final Set<IArtifact> matchingArtifacts = new LinkedHashSet<IArtifact>();

            if ( artifactQuery.getArtifactTypes() != null )
            {
                for ( final IArtifact artifact : artifacts )
                {
                    if ( artifactQuery.getProject().equals( artifact.getProject() ) &&
                         artifactQuery.getArtifactTypes().contains( artifact.getType() ) )
                    {
                        matchingArtifacts.add( artifact );
                    }
                }
            }
            else if ( artifactQuery.getProject() != null )
            {
                for ( final IArtifact artifact : artifacts )
                {
                    if ( artifactQuery.getProject().equals( artifact.getProject() ) )
                    {
                        matchingArtifacts.add( artifact );
                    }
                }
            }
            else if ( artifactQuery.getReferredArtifact() != null )
            {
                throw new UnsupportedOperationException( "Not yet implemented" );
            }
            else if ( artifactQuery.getOwner() != null )
            {
                for ( final IArtifact artifact : artifacts )
                {
                    if ( artifactQuery.getOwner().equals( artifact.getOwner() ) )
                    {
                        matchingArtifacts.add( artifact );
                    }
                }
            }

            return matchingArtifacts;
        }

        return Collections.emptySet();
    }
}
