/*
 * Carries the set of artifacts returned by a query that can match many, such as a type, project or
 * owner lookup.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.transaction.IQueryResult;

public class MultipleArtifactsQueryResult implements IQueryResult
{

    private final Set<IArtifact> artifacts;

    public MultipleArtifactsQueryResult( Set<IArtifact> artifacts )
    {
        // Copying into a LinkedHashSet keeps the source's iteration order and hides later changes
        // to the caller's set; a null set throws NullPointerException.
        this.artifacts = new LinkedHashSet<IArtifact>( artifacts );
    }

    public Set<IArtifact> getArtifacts()
    {
        return this.artifacts;
    }
}
