/*
 * Base for a context that wraps a workspace resource and resolves and caches the Eclipse content
 * type ID of a file resource. The ID starts as a private sentinel string. getContentTypeId reads
 * it under the object's lock and asks the file for its content description only while the value is
 * still the sentinel and the file exists. It stores the ID it finds, so later calls skip that
 * lookup.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public abstract class AbstractResourceContext extends PlatformObject {

	private static final String NULL_CONTENT_TYPE_ID = "***NULL****CONTENT***TYPE";

	private volatile String contentTypeId = NULL_CONTENT_TYPE_ID;

	private final IResource resource;

	public AbstractResourceContext(final IResource resource) {
		this.resource = resource;
	}

	public String getContentTypeId() {
		// Folders, projects and other non-file resources have no content type, so null is
		// returned.
		if(this.resource.getType() != IResource.FILE ){
			return null;
		}
		String cachedContentTypeId;
		synchronized (this) {
			cachedContentTypeId = this.contentTypeId;
		}
		// identity check against the sentinel: content type not resolved yet
		if (cachedContentTypeId == NULL_CONTENT_TYPE_ID
				&& this.resource.exists()) {
			try {
				final IContentDescription contentDescription = ((IFile) this.resource).getContentDescription();
				if (contentDescription != null) {
					final IContentType contentType = contentDescription.getContentType();
					if (contentType != null) {
						synchronized (this) {
							this.contentTypeId = contentType.getId();
						}
					}
				}
			} catch (final CoreException e) {
				// A failed content description lookup is logged only when content-type tracing is
				// on, and the value stays the sentinel.
				if (TraceOptions.APPXRAY_CONTENT_TYPE) {
					LoggingService.logException("oracle.eclipse.tools.common.services", e); //$NON-NLS-1$
				}
			}
		}
		synchronized (this) {
			return this.contentTypeId;
		}
	}
	
	protected IResource getResource() {
		return this.resource;
	}
}
