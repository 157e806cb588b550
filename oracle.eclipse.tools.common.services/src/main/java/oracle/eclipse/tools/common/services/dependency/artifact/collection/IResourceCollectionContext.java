package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.IResourceContext;

/**
 * Per-resource context handed to a participant's collect call.
 */
public interface IResourceCollectionContext extends IResourceContext
{
	/**
	 * Delete all collected dependecies of this type for a resource and reset the dependency index
	 * with respect to this participant
	 */
	void resetCollection(String artifactCollectorID);
}
