/*
 * Abstract delegating URI handler whose final canHandle accepts exactly the URIs that the supplied
 * URIUtil judges web-relative: scheme "web" with first segment "root".
 */
package oracle.eclipse.tools.common.services.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIHandler;

public abstract class WebRelativeURIHandler extends AbstractDelegatingURIHandler {


	public WebRelativeURIHandler(URIHandler delegate, URIUtil uriUtil) {
		super(delegate, uriUtil);
	}

	@Override
	public final boolean canHandle(URI uri) {
		return getUriUtil().isWebRelative(uri);
	}
	
}
