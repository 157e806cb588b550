package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.util.HashCodeUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * An {@link IVirtualArtifact} with unique ID based on the artifact's location in an artifact bound and the collector
 * ID of the collector that collected it.
 * <p>
 * As per {@link IVirtualArtifact}, the {@link #getName()} method must be implemented to support general identification 
 * of the artifact and generation of a proper hash (in {@link #hashCode()}) without relying solely on the artifact's
 * location.
 * </p>
 */
public abstract class AbstractVirtualArtifact extends AbstractArtifact implements IVirtualArtifact,Serializable {

	private static final long serialVersionUID = 1L;

	private final String collectorID;
	private final ResourceLocation boundedLocation;
	
	/**
	 * This is a separate cache from the superclass's private hashCode field, because this class's
	 * hash also covers the collector ID.
	 */
	private transient volatile int hashCode = 0;
	
	protected AbstractVirtualArtifact(final ResourceLocation location, 
			final ResourceLocation boundedLocation,
			final String collectorID) {
		super(location);
		this.boundedLocation = boundedLocation;
		this.collectorID = collectorID;
	}
	
	@Override
	public String getCollectorID() { 
		return this.collectorID;
	}
	
	@Override
	public IProject getProject() {
		final ResourceLocation loc = this.getLocation();
		// The project comes from the location's resource. A null location gives a null project.
		return loc == null ? null : loc.getResource().getProject();
	}
	
	@Override
	public ResourceLocation getBoundedLocation() {
		return this.boundedLocation;
	}
	
	@Override
	public boolean equals(final Object other) {
		if (other instanceof AbstractVirtualArtifact) {
			final AbstractVirtualArtifact otherAVA = (AbstractVirtualArtifact)other;
			final String collectorID = this.getCollectorID();
			// Adds the collector ID to the inherited comparison of name, type, location and
			// project. The same artifact found by two collectors is therefore two distinct
			// artifacts. The argument must also be an AbstractVirtualArtifact.
			if (super.equals(other) && 
			    (collectorID == null ? otherAVA.getCollectorID() == null : collectorID.equals(otherAVA.getCollectorID()))) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		if (this.hashCode == 0) {
			final HashCodeUtil hcu = HashCodeUtil.newInstance();
			// Combines the inherited hash with the collector ID, so the hash stays consistent with
			// equals.
			hcu.hash(super.hashCode());
			hcu.hash(this.getCollectorID());
			this.hashCode = hcu.getHashCode();
		}
		return this.hashCode;
	}

	@Override
	public IResource[] getAffectedResources() {
		// Affected resources are always those of the owner returned by getOwner().
		return this.getOwner().getAffectedResources();
	}
}
