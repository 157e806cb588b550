package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.io.ObjectStreamException;
import java.io.Serializable;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A dependency model artifact for IResource
 * <p>
 * An instance of this class wraps a reference to the corresponding IResource.
 * <p>
 * This class is not intended to be subclassed outside of the UPDM Frameworks.
 */
public final class ResourceArtifact extends AbstractArtifact implements IArtifact, Serializable {

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance for the given IResource
	 *
	 * @param resource The non <code>null</code> IResource for which to create a
	 *            new ResourceArtifact instance.
	 */
	public ResourceArtifact(final IResource resource) {
		// create the artifact span location for the resource
		// and pass it to the superclass constructor.
		super(new ResourceLocation(resource, null));
	}

	/**
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#isMissing()
	 */
	public boolean isMissing() {
		// Missing means the wrapped resource is not accessible, which for a project also covers a
		// closed project that still exists.
		final ResourceLocation location = getLocation();
		return !location.getResource().isAccessible();
	}

	/**
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getName()
	 */
	public String getName() {
		// The full workspace path in portable form, so the name uses '/' separators on every
		// platform, e.g. "/proj/src/a.txt".
		return getLocation().getResource().getFullPath().toPortableString();
	}

	/**
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getOwner()
	 */
	public IArtifact getOwner() {
		final IResource resource = getLocation().getResource();

		// is this the workspace level resource.
		if (resource.getType() == IResource.ROOT) {
			// The workspace root has no owner; this is the top of the ownership chain.
			return null;
		}

		// is resource accessible
		if (resource.isAccessible()) {
			final IContainer parent = resource.getParent();

			// Only the root has no parent, but the check guards the model call against a null
			// container.
			if (parent == null) {
				return null;
			}

			// TODO: check if this is accurate
			// Typically this call would result in an ResourceArtifact creation
			final ResourceArtifact owner =
					DependencyModelManager.getInstance().getModel().ensureResourceArtifact(parent);
			// An accessible parent is looked up or created as an artifact in the current model, so
			// the owner is never missing for a live resource.
			return owner;
		}

		// TODO: check if this is accurate
		// For missing resources (does not exist) the owner of the associated
		// artifact is the owner corresponding to the parent of the missing resource.
		// For consumers of this model that should be an Model element and not the
		// ResourceArtifact representing the container model element.
		// Path might no longer be correct
		final IContainer parent = resource.getParent();
		// A missing resource still has a handle parent; a null here only arises for the root,
		// which was handled above.
		if (parent == null) {
			return null;
		}
		final IPath parentPath = parent.getFullPath();
		// A missing resource does not create its owner; it only asks the model for whatever
		// artifact is already registered at the parent path, which may be null.
		return DependencyModelManager.getInstance().getModel().queryArtifactByPath(parentPath);
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getType()
	 */
	public String getType() {
		// Same type string as ResourceReference, so references and artifacts of resources share
		// one type.
		return "resource";
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder(getType()).append("[").append(getLocation().getResource()).append("]").toString();
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getProject()
	 */
	@Override
	public IProject getProject() {
		return getLocation().getResource().getProject();
	}

	/*
	 * Replaces the deserialized instance with the artifact of the current
	 * dependency model, if there is one.
	 */
	private Object readResolve() throws ObjectStreamException {
		// Get hold of the "current" dependency model.
		final IDependencyModel model = DependencyModelManager.getInstance().getModel();
		final ResourceLocation loc = this.getLocation();

		// The model or locations are null during writes, return.
		if ((model == null) || (loc == null)) {
			// Deserialization without a current model or a location keeps this stand-alone copy
			// instead of merging it.
			return this;
		}

		if (loc.getResource() == null) {
			// A location without a resource cannot be matched to a model artifact, so the stream
			// is treated as unusable.
			throw new IllegalStateException("Corrupted data stream.");
		}

		// Swapping in the model's own artifact keeps one artifact per resource, so identity checks
		// across the model keep working after reading.
		final ResourceArtifact correspondingArtifact = model.ensureResourceArtifact(loc.getResource());
		if (correspondingArtifact != null) {
			// Ensure unsaved/invalid artifact references are not lost.
			correspondingArtifact.addTempReferences(this.tempRefStorePostDeserialization);
			return correspondingArtifact;
		} else {
			// If the model gives no artifact, the deserialized copy itself is kept.
			return this;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifact#getAffectedResources()
	 */
	@Override
	public IResource[] getAffectedResources() {
		final IResource resource = getLocation().getResource();
		// Only the wrapped resource is affected; the array always has exactly one element.
		return new IResource[] { resource };
	}
}
