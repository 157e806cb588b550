package oracle.eclipse.tools.common.services.dependency.artifact;

/**
 * An artifact that keeps count of the references associated with it.
 * 
 *
 */
public interface IReferenceCountArtifact {
	/**
	 * Increment the number of references associated with the artifact by one.
	 */
	void incrementReferenceCount();
		
	/**
	 * Decrement the number of references associated with the artifact by one.
	 */
	void decrementReferenceCount();
	
	/**
	 * @return <code>true</code> if the artifact has no references, false otherwise.
	 */
	boolean hasZeroReferences();
}
