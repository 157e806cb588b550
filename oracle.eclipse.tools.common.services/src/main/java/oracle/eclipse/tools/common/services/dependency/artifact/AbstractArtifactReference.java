/*
 * Base for a reference from a source artifact to a target found through an IArtifactLocator. It
 * records where the reference occurs, grouped by the ID of the collector that found each location.
 * Location changes and reads synchronize on the reference itself, so collectors can add or drop
 * their own groups while others read a merged snapshot. Identity depends only on source and
 * locator, and two references with an equal locator merge by pooling their locations. The target
 * is resolved through the locator on each call, and subclasses supply a placeholder artifact for
 * when it cannot be found.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;

public abstract class AbstractArtifactReference implements IArtifactReference,Serializable {

	/**
	 * The mapping of artifact ID to the set of locations for that ID.
	 * The artifact ID should be the dependency engine's artifact collector ID that revealed it.
	 * 
	 */
	private final Map<String, Set<IArtifactReferenceLocation>> referenceLocations = new LinkedHashMap<String,Set<IArtifactReferenceLocation>>();
	private final IArtifact source;
	private final IArtifactLocator targetArtifactLocator;
	/**
	 * Cached hash, where 0 means not yet computed; it is not serialized.
	 */
	private transient volatile int hashCode = 0;
	
	private static final long serialVersionUID = 1L;
	
	protected AbstractArtifactReference(final IArtifactLocator targetArtifactLocator, final IArtifact source) {
		this.targetArtifactLocator = targetArtifactLocator;
		this.source = source;
	}
	
	@Override
	public final synchronized void addLocation(final IArtifactReferenceLocation location) {
		this.addLocations(Collections.singleton(location));
	}
	/**
	 * Each location joins the set for its collector ID, and that set is created on first use; a
	 * location already present is not added twice.
	 */
	@Override
	public synchronized void addLocations(final Set <IArtifactReferenceLocation> locations) {
		for (final IArtifactReferenceLocation location : locations) {
			final String collectorID = location.getArtifactCollectorID();
			Set<IArtifactReferenceLocation> existingLocations = this.referenceLocations.get(collectorID);
			if(existingLocations == null) {
				existingLocations = new LinkedHashSet<IArtifactReferenceLocation>();
				this.referenceLocations.put(collectorID, existingLocations);
			}
			existingLocations.add(location);
		}
	}
	
	@Override
	public synchronized void removeLocation(final IArtifactReferenceLocation location) {
		this.removeLocations(Collections.singleton(location));
	}
	@Override
	public synchronized void removeLocations(final Set <IArtifactReferenceLocation> locations) {
		for (final IArtifactReferenceLocation location : locations) {
			final String collectorID = location.getArtifactCollectorID();
			final Set<IArtifactReferenceLocation> existingLocations = this.referenceLocations.get(collectorID);
			if(existingLocations != null) {
				existingLocations.remove(location);
				// Empty groups are dropped, so the map holds only collector IDs that still own
				// locations.
				if (existingLocations.isEmpty()) {
					this.referenceLocations.remove(collectorID);
				}
			}
		}
	}
	
	@Override
	public synchronized void removeLocations(final String collectorID) {
		// Drops every location a collector contributed in one step; an unknown ID is ignored.
		this.referenceLocations.remove(collectorID);
	}
	
	@Override
	public IArtifact getTargetArtifact() {
		// Resolves on every call; when the locator finds nothing, createMissingArtifact supplies
		// the result.
		final IArtifact targetArtifact = this.getLocator().locateArtifact();
		return (targetArtifact == null)
				? this.createMissingArtifact()
				: targetArtifact;
	}
	
	@Override
	public IArtifact getOwner() {
		return this.source;
	}
	
	@Override
	public synchronized Set<IArtifactReferenceLocation> getLocations() {	
		// Flattens all groups in insertion order into a new unmodifiable set, so callers can
		// iterate it without holding the lock.
		final Set<IArtifactReferenceLocation> allLocations = new LinkedHashSet<IArtifactReferenceLocation>();
		for (final Set<IArtifactReferenceLocation> locations : this.referenceLocations.values()) {
			allLocations.addAll(locations);
		}
		return Collections.unmodifiableSet(allLocations);
	}
	
	@Override
	public boolean refersTo(final IArtifact artifact) {
		final IArtifact targetArtifact = this.getLocator().locateArtifact();
		return (targetArtifact == null) ? false : targetArtifact.equals(artifact);
	}
	
	@Override
	public IArtifactLocator getLocator() {
		return this.targetArtifactLocator;
	}
	
	protected abstract IArtifact createMissingArtifact();
	
	@Override
	public boolean isTargetDefinedByReferringSource() {
		return false;
	}
	
	@Override
	public void dispose(final ITransactionContext txContext){
		// do nothing
	}
	
	@Override
	public boolean equals(final Object object) {
		// Locations are ignored: references with the same source and locator are equal whatever
		// locations they hold, which matches the fields hashCode uses.
		if (object instanceof AbstractArtifactReference) {
			//compare source and target only
			final AbstractArtifactReference otherRef = (AbstractArtifactReference)object;
			final boolean sourceIsEqual =
				(this.source != null ) ? this.source.equals(otherRef.source) : otherRef.source == null;
			final boolean locatorIsEqual =
				(this.getLocator() != null) ? this.getLocator().equals(otherRef.getLocator()) : otherRef.getLocator() == null;
				
			return (sourceIsEqual && locatorIsEqual);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		if (this.hashCode == 0) {
			final HashCodeUtil hcu = HashCodeUtil.newInstance();
			hcu.hash(this.targetArtifactLocator);
			hcu.hash(this.source);
			this.hashCode = hcu.getHashCode();
		}
		return this.hashCode;
	}
	
	@Override
	public boolean canMerge(final IArtifactReference reference) {
		// Only the locator is compared, so references from different sources can merge.
		return this.getLocator().equals(reference.getLocator());
	}
	
	@Override
	public void merge(final IArtifactReference reference) {
		this.addLocations(reference.getLocations());
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(this.getType());
		sb.append("[");
		sb.append(this.getOwner());
		sb.append("->");
		// Goes through getTargetArtifact, so printing may resolve the locator or create a missing
		// artifact.
		sb.append(this.getTargetArtifact());
		sb.append("]");
		return sb.toString();
	}
}
