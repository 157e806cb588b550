package oracle.eclipse.tools.common.services.dependency.artifact;

import org.eclipse.core.resources.IResource;

/**
 * Carries per-resource data, including arbitrary properties, and is released with dispose.
 */
public interface IResourceContext {

	/** 
	 * Get the underlying {@link IResource} for this context (if any).
	 * @return the resource or <code>null</code> if no underlying resource exists
	 */
	IResource getResource();
	
	/**
	 * Get the identifier of the content type of the resource (per IContentTypeManager)
	 * 
	 * @return the identifier of the resource's content type, null if unknown
	 */
	String getContentTypeId();
	
	/**
	 * Set a property for this resource.
	 * @param key
	 * @param value
	 */
	void setProperty( String key, Object value );
	
	/**
	 * Get a property for this resource.
	 * 
	 * @param key
	 * @return
	 */
	Object getProperty( String key );
	
	/**
	 * Disposes this resource context.
	 */
	void dispose();
}
