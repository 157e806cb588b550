/*
 * Describes one registered document kind: its id, the content-type ids it accepts, and the adapter
 * factory that builds services for its documents. The document manager tests each descriptor
 * against a file's content description through matches to choose the descriptor a new document
 * uses.
 */
package oracle.eclipse.tools.common.services.document.internal;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.services.document.DocumentServiceAdapterFactory;

import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Descriptor for a <tt>IDocument</tt> type.
 * @see oracle.eclipse.tools.common.services.document.IDocument
 *
 */
public class DocumentDescriptor {
	
	private final String _id;
	private final List<String> _contentType;
	private final DocumentServiceAdapterFactory _serviceAdapterFactory;

	public DocumentDescriptor(final String id, final List<String> contentType,
            final DocumentServiceAdapterFactory serviceAdapterFactory) {
		_id = id;
		// An empty list becomes the shared empty list, and a single entry is copied into a
		// singleton list. Longer lists are kept by reference, so later changes by the caller show
		// through.
		if (contentType.isEmpty()) {
			_contentType = Collections.emptyList();
		} else if (contentType.size() == 1) {
			_contentType = Collections.singletonList(contentType.get(0));
		
		} else {
			_contentType = contentType;
		}
		_serviceAdapterFactory = serviceAdapterFactory;
	}

	public String getId() {
		return _id;
	}

	public List<String> getContentType() {
		return _contentType;
	}

	public DocumentServiceAdapterFactory getServiceAdapterFactory() {
		return _serviceAdapterFactory;
	}

	public boolean matches(final IContentDescription contentDesc) {
		boolean matches = false;
		final IContentType contentType = contentDesc.getContentType();
		// A description without a content type never matches. Otherwise its id must equal one
		// listed id exactly; for example, listed [a, b] and type b gives true.
		if (contentType != null) {
		    final String checkType = contentType.getId();
		    for (String id : _contentType) {
		        if (checkType.equals(id)) {
		            matches = true;
		            break;
		        }
		    }
		}
		return matches;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("Document Descriptor {0} for content type {1} service adapter factory={2}", getId(), getContentType(), getServiceAdapterFactory()); //$NON-NLS-1$
	}

}
