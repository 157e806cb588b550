package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivilegedActionException;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactLocator;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IResource;

/**
 * A dependency model artifact reference that refers to IResources <p> This class should not be subclassed by clients
 * from outside the UPDM Frameworks
 *
 */
public final class ResourceReference extends AbstractArtifactReference
        implements IArtifactReference, Serializable {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * The resource to which this reference maps to.
     */
    private final IResource refereeResource;

    /**
     * The cached hash code for the <code>ResourceReference</code>
     */
    private transient volatile int hashCode = 0;

    /**
     * Create a new ResourceReference
     *
     * @param owner Owner of the reference. May be <code>null</code>.
     * @param referenceLocation The location at which the reference lives.
     * @param refereeResource The resource to which the reference refers to.
     * @param collectorId The id of the collector creating the reference.
     */
    public ResourceReference(final IArtifact owner, final ResourceLocation referenceLocation,
            final IResource refereeResource, final String collectorId) {
        // The locator rejects a null resource, so a reference can never be built without a
        // referee.
        super(new ResourceArtifactLocator(refereeResource), owner);
        // set the referee resource
        // -- this must be done prior to calling any other method
        this.refereeResource = refereeResource;

        // add the reference location
        addLocation(new ArtifactReferenceLocation(referenceLocation, true /* We have a file + offset, unless this is unknown/overridden by a sub-class of this class */, collectorId));
    }

    /**
     * Protected constructor to create NULL reference
     *
     * @param owner
     * @param refereeResource
     */
    protected ResourceReference(final IArtifact owner, final IResource refereeResource) {
        // Builds a reference with no reference location; only the referee and owner are set.
        super(new ResourceArtifactLocator(refereeResource), owner);
        // set the referee resource
        // -- this must be done prior to calling any other method
        this.refereeResource = refereeResource;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference#getName()
     */
    @Override
    public String getName() {
        // delegate the name to referee resource.
        switch (this.refereeResource.getType()) {
        case IResource.PROJECT:
        case IResource.ROOT:
            // Projects and the root have no useful project-relative path, so their plain name is
            // used instead.
            return this.refereeResource.getName();

        default:
            // TODO: walk up the path ecclipse style until
            // we reach a resource chain that is the same
            // for the owner and the referee resource.
            return this.refereeResource.getProjectRelativePath().toString();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference#getType()
     */
    @Override
    public String getType() {
        return "resource";
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference#isMissing()
     */
    @Override
    public boolean isMissing() {
        // Unlike ResourceArtifact, a reference is missing only when the resource does not exist; a
        // closed project still counts as present.
        if ((this.refereeResource != null) && this.refereeResource.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Return the resource to which this reference refers.
     *
     * @return The resource, may return <code>null</code>.
     */
    public IResource getRefereeResource() {
        return this.refereeResource;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference#refersTo (oracle.eclipse.tools.common.services.dependency.artifact.IArtifact)
     */
    @Override
    public boolean refersTo(final IArtifact artifact) {
        final IResource refereeResource = getRefereeResource();
        // Only resource artifacts can match; any other artifact type, including URL artifacts,
        // never matches.
        if ((artifact instanceof ResourceArtifact) && (refereeResource != null)
                && refereeResource.equals(artifact.getLocation().getResource())) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference#createMissingArtifact
     * ()
     */
    @Override
    protected IArtifact createMissingArtifact() {
        // get the referee resource.
        final IResource refereeResource = getRefereeResource();

        // For a missing referee the artifact wraps a non-existent resource, so its isMissing is
        // true unless the resource is accessible.
        return new ResourceArtifact(refereeResource);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object) {
        if (object instanceof ResourceReference) {
            final ResourceReference otherRef = (ResourceReference) object;
            final boolean refereeResourceIsEqual;
            if (this.refereeResource != null) {
                // Equality needs both the base class fields and the same referee, which must match
                // hashCode below.
                refereeResourceIsEqual = this.refereeResource.equals(otherRef.refereeResource);
            } else {
                refereeResourceIsEqual = (otherRef.refereeResource == null);
            }
            if ((super.equals(object)) && refereeResourceIsEqual) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Zero marks "not computed yet"; if the real hash is zero it is just recomputed on each
        // call. The race is harmless because the value is always the same.
        if (this.hashCode == 0) {
            final HashCodeUtil hcu = HashCodeUtil.newInstance();
            hcu.hash(super.hashCode());
            // The referee is final and fixed at construction, so caching the hash stays valid,
            // provided the base class state used by super.hashCode does not change later.
            hcu.hash(this.refereeResource);
            this.hashCode = hcu.getHashCode();
        }
        return this.hashCode;
    }

    /*
     * Writes the referee resource to the stream.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final SerializationUtil su = SerializationUtil.forOutput(out);
        // The resource is written through SerializationUtil instead of default serialization, and
        // only this field is written by this class.
        su.writeResource(this.refereeResource);
    }

    /*
     * Reads the referee resource from the stream into the final field.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException,
            IllegalArgumentException, PrivilegedActionException, IllegalAccessException {
        final SerializationUtil su = SerializationUtil.forInput(in);
        // The final field is set reflectively, since readObject cannot assign a final field
        // directly; this is why reflection exceptions are declared.
        su.readFinalResourceFromStream(this, "refereeResource");
    }

    /**
     * An obfuscation safe IArtifactLocator for ResourceArtifact(s).
     */
    private static final class ResourceArtifactLocator implements IArtifactLocator, Serializable {

        /**
         * Generated serial version UID
         */
        private static final long serialVersionUID = 1L;

        private final IResource refereeResource;

        /**
         * The cached hash code for the <code>ResourceArtifactLocator</code>
         */
        private transient volatile int hashCode = 0;

        /**
         * Create a new instance
         *
         * @param refereeResource
         */
        public ResourceArtifactLocator(final IResource refereeResource) {
            if (refereeResource == null) {
                throw new IllegalStateException("refereeResource can not be null.");
            }
            this.refereeResource = refereeResource;
        }

        /*
         * (non-Javadoc)
         *
         * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifactLocator#locateArtifact()
         */
        @Override
        public IArtifact locateArtifact() {
            // Looks the artifact up in the model current at call time, creating it if needed,
            // rather than holding an artifact instance.
            return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(this.refereeResource);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(final Object other) {
            if (other instanceof ResourceArtifactLocator) {
                // The constructor and readObject both reject null, so the field here is never
                // null.
                return this.refereeResource.equals(((ResourceArtifactLocator) other).refereeResource);
            }
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            if (this.hashCode == 0) {
                final HashCodeUtil hcu = HashCodeUtil.newInstance();
                hcu.hash(this.refereeResource);
                this.hashCode = hcu.getHashCode();
            }
            return this.hashCode;
        }

        /*
         * Writes the referee resource to the stream.
         */
        private void writeObject(final ObjectOutputStream out) throws IOException {
            final SerializationUtil su = SerializationUtil.forOutput(out);
            su.writeResource(this.refereeResource);
        }

        /*
         * Reads the referee resource from the stream into the final field.
         */
        private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException,
                IllegalArgumentException, PrivilegedActionException, IllegalAccessException {
            final SerializationUtil su = SerializationUtil.forInput(in);
            su.readFinalResourceFromStream(this, "refereeResource");

            if (this.refereeResource == null) {
                // Keeps the non-null rule of the constructor for instances read from a stream.
                throw new IllegalStateException("Corrupted data stream.");
            }
        }
    }
}
