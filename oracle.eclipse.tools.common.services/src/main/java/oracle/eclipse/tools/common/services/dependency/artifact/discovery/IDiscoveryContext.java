package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Context interface for a set of changes in a project
 * 
 */
public interface IDiscoveryContext extends IAdaptable
{
	/**
	 * @return set of resources that have changed
	 */
	public Set<IResource> getChangedResources ();

	/**
	 * @return associated project
	 */
	public IProject getProject ();

	/**
	 * @return true if working copy buffers should be examined if they exist, false
	 *         if file on disk should be examined
	 */
	public boolean isWorkingCopy ();
}
