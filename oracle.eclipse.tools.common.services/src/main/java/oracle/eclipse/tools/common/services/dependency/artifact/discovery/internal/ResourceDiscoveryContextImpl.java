/*
 * Wraps one file for a discovery run. The base context holds the file; this class adds whether the
 * file is a working copy and a property map that participants use to pass values to one another
 * for that file.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.discovery.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractResourceContext;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IResourceDiscoveryContext;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Resource context for one file within a discovery run, with a private property map shared by
 * participants for that file.
 */
public class ResourceDiscoveryContextImpl extends AbstractResourceContext implements IResourceDiscoveryContext
{
	private final boolean isWorkingCopy;
	/**
	 * A plain HashMap without synchronization; getProperty gives null both for a missing key and
	 * for a key set to null.
	 */
	private final Map<String,Object> properties = new HashMap<String, Object>();

	/**
	 * Package-private, so instances come only from this package.
	 */
	ResourceDiscoveryContextImpl(IFile file, boolean isWorkingCopy)
	{
		super(file);
		this.isWorkingCopy = isWorkingCopy;
	}

	@Override
	public IResource getResource()
	{
		// Only delegates to the base class.
		return super.getResource();
	}

	public boolean isWorkingCopy()
	{
		return isWorkingCopy;
	}

	@Override
	public Object getProperty(String key)
	{
		return this.properties.get(key);
	}

	@Override
	public void setProperty(String key, Object value)
	{
		this.properties.put(key, value);
	}

	/**
	 * Does nothing, and the properties are not cleared.
	 */
	@Override
	public void dispose()
	{
	}
}
