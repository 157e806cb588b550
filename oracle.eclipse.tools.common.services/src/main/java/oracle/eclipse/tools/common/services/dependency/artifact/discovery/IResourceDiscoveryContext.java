package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import oracle.eclipse.tools.common.services.dependency.artifact.IResourceContext;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Per-resource context; unlike IDiscoveryContext it exposes no changed-resource set, only the
 * resource and the working-copy flag.
 */
public interface IResourceDiscoveryContext extends IAdaptable, IResourceContext
{
	/**
	 * @return true if working copy buffers should be examined if they exist, false
	 *         if file on disk should be examined
	 */
	boolean isWorkingCopy ();
}
