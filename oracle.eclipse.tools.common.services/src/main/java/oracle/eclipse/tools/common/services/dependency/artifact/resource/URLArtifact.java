/*
 * Represents an external URL as a dependency model artifact that sits outside the workspace
 * resource tree. It is never reported missing, has no project or resource location, keeps no
 * references and affects no resources, so only its name, type and owner carry information. Its
 * owner is the workspace root's resource artifact, fetched from the current dependency model, so
 * URL artifacts hang directly under the root.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public final class URLArtifact implements IArtifact, Serializable {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * The URL for the artifact
     */
    private final URL         url;

    /**
     * Creates a new instance for the given URL
     *
     * @param url The non <code>null</code> URL for which to create a new
     *            URLArtifact instance.
     */
    public URLArtifact(final URL url) {
        // Rejecting null here means every later use of url, such as getName and toString, can
        // dereference it without a check.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.url = url;
    }

    /**
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#isMissing()
     */
    public boolean isMissing() {
        // No connection is attempted to check the URL, so the result is constant no matter whether
        // the target can be reached.
        return false;
    }

    /**
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getName()
     */
    public String getName() {
        // The external form is the full URL text including protocol, so two artifacts with the
        // same URL report the same name.
        return url.toExternalForm();
    }

    /**
     * Return the artifact of the workspace root.
     */
    public IArtifact getOwner() {
        // Each call asks the current model to ensure the root's artifact, which may create and
        // register it on first use; this needs a running workspace and a model from the manager.
        return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(ResourcesPlugin.getWorkspace().getRoot());
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getType()
     */
    public String getType() {
        return "url";
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Follows the same "type[value]" pattern as ResourceArtifact, with the URL in the
        // brackets.
        return new StringBuilder(getType()).append("[").append(url).append("]").toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getProject()
     */
    public IProject getProject() {
        // A URL belongs to no workspace project, so callers must handle a null project.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getLocation()
     */
    public ResourceLocation getLocation() {
        // There is no resource location, so code that calls getLocation().getResource() on an
        // artifact must null-check before treating it like a ResourceArtifact.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#addReference(oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference)
     */
    public void addReference(final IArtifactReference reference) {
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getReferences()
     */
    public Set<IArtifactReference> getReferences() {
        // The empty set cannot be modified, which matches addReference discarding whatever it is
        // given.
        return Collections.emptySet();
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#removeReferences(java.lang.String, oracle.eclipse.tools.common.services.transaction.ITransactionContext)
     */
    public void removeReferences(final String collectorID, final ITransactionContext transactionContext) {
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#removeReferences()
     */
    public void removeReferences() {
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getAffectedResources()
     */
    public IResource[] getAffectedResources() {
        // An empty array rather than null lets callers loop over the result without a check.
        return new IResource[] {};
    }
}
