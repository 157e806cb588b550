package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Implementations visit the document node itself as well as its elements and attributes.
 */
public interface IVisitableDOMDocument {
	/**
	  * Visists the elements and attributes with the options by filter
	  * Note: 
	  *     1. document is also visited 
	  * @param visitor
	  * @param filter
	  * @param monitor
	  */
	 void accept(IStructuredXMLModelVisitor visitor, NodeFilter filter, IProgressMonitor monitor);
}
