/*
 * Holds the project, the changed resources and the working-copy flag for one discovery pass, all
 * fixed at construction. Per-file contexts made by createContextFor carry the same working-copy
 * flag, so every file in the pass is read the same way, from buffers or from disk.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.discovery.internal;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryContext;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IResourceDiscoveryContext;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Default implementation of the context interface
 * 
 */
public class DiscoveryContextImpl extends PlatformObject implements IDiscoveryContext
{

	private final Set<IResource> changedResources;
	private final IProject project;
	private final boolean isWorkingCopy;

	public DiscoveryContextImpl (IProject project, Set<IResource> changedResources, boolean isWorkingCopy)
	{
		// The set is wrapped in a read-only view rather than copied, so receivers cannot modify
		// it, but later changes the caller makes to the original still show through; a null set
		// throws NullPointerException here.
		this.changedResources = Collections.unmodifiableSet(changedResources);
		this.project = project;
		this.isWorkingCopy = isWorkingCopy;
	}

	/**
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryContext#getChangedResources()
	 */
	public Set<IResource> getChangedResources ()
	{
		return changedResources;
	}

	public IResourceDiscoveryContext createContextFor (IFile file)
	{
		return new ResourceDiscoveryContextImpl(file, isWorkingCopy);
	}

	public IProject getProject ()
	{
		return project;
	}

	/**
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryContext#isWorkingCopy()
	 * @return the isWorkingCopy
	 */
	public boolean isWorkingCopy ()
	{
		return isWorkingCopy;
	}
}
