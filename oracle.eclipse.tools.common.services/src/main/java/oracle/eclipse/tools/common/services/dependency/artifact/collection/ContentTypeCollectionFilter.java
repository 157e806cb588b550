/*
 * Accepts a resource or a resource context only when its content type ID is in a fixed set given
 * at construction. Files are checked through their Eclipse content description, while a context is
 * checked through the ID it already holds, with a lock held on that context.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IResourceContext;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public class ContentTypeCollectionFilter implements ICollectionFilter 
{
	/**
	 * The content type IDs for which match is true. 
	 * Guaranteed not to be null but may be empty. 
	 */
	private final Set<String> contentTypeIDs;
	
	/**
	 * Construct a new ContentTypeCollectionFilter
	 * @param contentTypeIDs the set of content type IDs to match. 
	 */
	public ContentTypeCollectionFilter(Set<String> contentTypeIDs)
	{
		// Wraps the caller's set in a read-only view, so changes the caller later makes to its own
		// set still show here; a null set fails at construction.
		this.contentTypeIDs = Collections.unmodifiableSet(contentTypeIDs);
	}
	
	@Override
	public boolean match(IResourceContext context) 
	{
		synchronized (context) {
			return matches(context.getContentTypeId());
		}
	}
	
	@Override
	public boolean match(IResource resource) 
	{
		try 
		{
			// Only accessible, in-sync files are checked, so folders, projects and out-of-date
			// files give false.
			if (resource != null && resource.isAccessible() && resource.isSynchronized(IResource.DEPTH_ZERO) && IResource.FILE == resource.getType()) {
				IContentDescription contentDesc = ((IFile) resource).getContentDescription();
				if (contentDesc == null) 
					return false;
				IContentType contentType = contentDesc.getContentType();
				if (contentType == null) 
					return false;
				return matches(contentType.getId());
			}
		} 
		catch (CoreException ce) 
		{
			// A failure to read the content description is logged and counted as no match.
			LoggingService.logException("oracle.eclipse.tools.common.services", ce);
		}
		return false;
	}
	
	private boolean matches(String contentTypeId)
	{
		return contentTypeIDs.contains(contentTypeId);
	}
}
