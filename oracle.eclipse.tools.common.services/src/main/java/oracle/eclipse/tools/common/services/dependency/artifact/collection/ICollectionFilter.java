package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.IResourceContext;

import org.eclipse.core.resources.IResource;

/**
 * Decides which resources take part in collection, either from a resource context or from a bare
 * resource.
 */
public interface ICollectionFilter 
{
	/**
	 * Test the IResourceContext and return true or false
	 * @param context
	 * @return
	 */
	public abstract boolean match(IResourceContext context);

	/**
	 * Test the IResource and return true or false
	 * @param resource
	 * @return
	 */
	public abstract boolean match(IResource resource);

}
