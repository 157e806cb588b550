package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Interface to represent a visitable DOM model
 */
public interface IVisitableDOMModel {

	/**
	 * Gets the model 
	 * @return model
	 */
	IDOMModel getModel();
	
	/**
	 * Disposes the model and the underlying DOM model
	 */
	void dispose(); 
	
	/**
	 * Visits the elements and attributes with default options 
	 * @param visitor
	 */
	void accept(IStructuredXMLModelVisitor visitor);
		
	/**
	  * Visits the elements and attributes with the options by filter
	  * Note: 
	  *     1. document is also visited 
	  * @param visitor
	  * @param filter
	  * @param monitor
	  */
	 void accept(IStructuredXMLModelVisitor visitor, NodeFilter filter, IProgressMonitor monitor);

}
