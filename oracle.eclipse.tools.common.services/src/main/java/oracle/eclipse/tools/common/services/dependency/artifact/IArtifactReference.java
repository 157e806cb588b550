package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;
import java.util.Set;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

/**
 * Read-only interface for a reference associated with an artifact.
 *
 * <p>
 * A reference to an IArtifact object may be considered as relationship between two artifacts.
 * This is directional in that the owner depends on the target, not vice versa.
 * </p>
 * 
 */
public interface IArtifactReference extends Serializable
{
	/**
	 * Get a user intelligible name for this reference.
	 * 
	 * @return
	 */
	String getName();
		
	/**
	 * The type of reference, i.e. coming from a xsl import vs. xsl include. A reference type should 
	 * have an associated <code>IArtifactReferenceType</code>.
	 * 
	 * @return String representation of this reference's type
	 */
	@SuppressWarnings("javadoc")	
	String getType();
	
	/**
	 * Get the reference locations that contribute to this reference.
	 * 
	 * @return
	 */
	Set<IArtifactReferenceLocation> getLocations();
	
	/**
	 * Adds a collection of location to the end of this reference's set of locations.
	 * If a ResourceLocation already exists in this reference 
	 * it's sequence and visibility will be replaced by the ResourceLocation in the provided location.
	 * 
	 * @param locations
	 */
	void addLocations( final Set<IArtifactReferenceLocation> locations );
	
	/**
	 * Adds a location to the end of this reference's set of locations. If a ResourceLocation already exists in this reference 
	 * it's sequence and visibility will be replaced by the ResourceLocation in the provided location.
	 * 
	 * @param location
	 */
	void addLocation( final IArtifactReferenceLocation location );
	
	/**
	 * Removes a collection of locations from this reference's set of locations.
	 * @param locations
	 */
	void removeLocations( final Set<IArtifactReferenceLocation> locations );
	
	/**
	 * Removes a location from this reference's set of locations.
	 * @param location
	 */
	void removeLocation( final IArtifactReferenceLocation location );
	
	/**
	 * Removes all locations from this reference's collection of locations same type as locations to be removed.
	 * 
	 * @param type
	 */
	void removeLocations( final String type );
	
	/**
	 * Answers whether the target artifact of this relationship is missing (i.e., does not
	 * currently exist).
	 * 
	 * @return <code>true</code> if the target artifact does not currently exist, otherwise <code>false</code>
	 */
	boolean isMissing();
	
	/**
	 * Verifies whether the relationship represented by this reference contains the given artifact as
	 * one of its targets.
	 * 
	 * @param artifact The artifact being checked.
	 * @return <code>true</code> if the given artifact is one of the targets of this relationship, otherwise <code>false</code>
	 */
	boolean refersTo( IArtifact artifact );
	
	/**
	 * Returns the artifact referred to by this reference if present otherwise <code>null</code>.
	 * 
	 * @return The artifact referred to by this reference or <code>null</code>.
	 */
	IArtifact getTargetArtifact();
	
	/**
	 * Returns an artifact representing the source of this reference.
	 * 
	 * @return an instance of an artifact representing the source of this reference.
	 */
	IArtifact getOwner();
	
	/**
	 * Returns the artifact locator for this reference.
	 * 
	 * @return an artifact locator.
	 */
	IArtifactLocator getLocator();
	
	/**
	 * True if the target artifact is defined by the content of the resource represented by
	 * this reference's owner.  In many cases the the target artifact is defined by the content of
	 * the source (e.g., the reference corresponds to tagging the source with the target).
	 * @return <code>true</code> if the target of the reference is defined by the source, otherwise <code>false</code>
	 */
	boolean isTargetDefinedByReferringSource();
	
	/**
	 * Answers whether this reference can be merged with the given one. The {@link #merge(IArtifactReference)} method
	 * merges the locations of direct artifacts of similar type/class as this instance.
	 * 
	 * @param reference - The other reference to merge.
	 * @return True if this reference is mergeable.
	 */
	boolean canMerge( IArtifactReference reference );
	
	/**
	 * Merges all locations from the direct (non-virtual) references into this reference. The given reference
	 * is not modified.
	 * 
	 * @param reference - The reference to merge into this one
	 */
	void merge( IArtifactReference reference );
	
	/**
	 * Dispose of this reference. Performs any reference side cleanup necessary.
	 */
	void dispose( ITransactionContext context );
}
