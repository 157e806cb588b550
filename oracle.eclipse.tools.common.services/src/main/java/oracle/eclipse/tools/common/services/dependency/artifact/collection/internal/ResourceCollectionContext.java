/*
 * Gives a single resource its own view of a project-wide collection run. It keeps per-resource
 * properties in a private map and forwards reset requests to the project context for that
 * resource's artifact.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.collection.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractResourceContext;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.CollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.resources.IResource;

public class ResourceCollectionContext extends AbstractResourceContext implements IResourceCollectionContext
{
	private final CollectionContext projectContext;
	/**
	 * Belongs to this context object alone, so properties set here are not seen by a later context
	 * made for the same resource.
	 */
	private final Map<String,Object> properties = new HashMap<String, Object>();
	
	ResourceCollectionContext(CollectionContext projectContext, IResource resource)
	{
		super(resource);
		this.projectContext = projectContext;
	}
	
	@Override
	public IResource getResource()
	{
		return super.getResource();
	}

	@Override
	public void resetCollection( String artifactCollectorID) 
	{
		// ensureResourceArtifact creates the artifact if it is absent, so resetting a resource not
		// seen before still leaves it with an artifact; the null check covers a model that returns
		// none.
		IArtifact curentArtifact = this.projectContext.ensureResourceArtifact(this.getResource()); 
		if(curentArtifact != null)
		{
			this.projectContext.resetCollection(curentArtifact, artifactCollectorID);
		}	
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

	@Override
	public void dispose() 
	{
	}
	
	@Override
	public String toString()
	{
		return getResource().getFullPath().toOSString(); 
	}
}
