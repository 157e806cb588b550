/*
 * Wraps the single artifact found by a lookup, such as a path or an owner, name and type match;
 * the artifact is null when nothing matched.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;

public class ArtifactQueryResult implements IQueryResult
{
    private final IArtifact artifact;
    
    public ArtifactQueryResult( IArtifact artifact )
    {
        this.artifact = artifact;
    }
    
    public IArtifact getArtifact()
    {
        return artifact;
    }
}
