package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;

/**
 * Query result class that carries the set of artifact references as a result of an query operation.
 */
public class MultipleArtifactReferencesQueryResult implements IQueryResult
{
    private final Set<IArtifactReference> artifactReferences;

    /**
     * Constructs a new MultipleArtifactReferencesQueryResult instance
     * 
     * @param artifacts the set of artifact references returned from a query
     */
    public MultipleArtifactReferencesQueryResult(
        Set<IArtifactReference> artifacts )
    {
        // Takes a copy in the caller's iteration order, so later changes to the source set do not
        // show here. A null argument throws.
        this.artifactReferences = new LinkedHashSet<IArtifactReference>( artifacts );
    }

    /**
     * Returns the set of artifact references from the MultipleArtifactReferencesQueryResult instance
     * 
     * @return the set of artifact references
     */
    public Set<IArtifactReference> getArtifactReferences( )
    {
        // The returned set is mutable and is the instance's own set, not a copy.
        return this.artifactReferences;
    }
}
