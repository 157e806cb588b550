package oracle.eclipse.tools.common.services.util;

import java.util.Collection;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.document.IDocumentService;

import org.eclipse.core.resources.IResource;

/**
 * Several providers are combined by NavigationCaseDocumentServiceFactory, which asks each one in
 * turn.
 */
public interface INavigationCaseProvider extends IDocumentService
{
    /**
     * Return a set of opaque identifiers that the receiver may use to track "from" navigation cases.
     *
     * @return a set of IArtifacts used to uniquely identify navigation cases. May return
     *         an empty set, but never null.
     */
    public Collection<? extends IArtifact> getFromNavigationCases();

    /**
     * Return a set of opaque identifiers that the receiver may use to track "to" navigation cases.
     *
     * @return a set of IArtifacts used to uniquely identify navigation cases. May return
     *         an empty set, but never null.
     */
    public Collection<? extends IArtifact> getToNavigationCases();

    /**
     * Return an IArtifact that can be opened for a given from navigation case.
     */
    IArtifact getToArtifact(IArtifact fromNavigationCase);

    /**
     * Return the resource of the target artifact for a given from navigation case.
     */
    IResource getToArtifactResource(IArtifact fromNavigationCase, IArtifact toArtifact);
}
