package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Defines the DOM Document visitor
 * 
 * NOTE: This interface is similar to org.w3c.dom.traversal.NodeIterator except that a @code #visit(...)}
 * 		 method is provided instead of @code {nextNode()}. As a result, this class allows more
 * 		 flexibility to customize how node visit result is scheduled.  
 * 
 */
public interface IStructuredXMLModelVisitor {
    /**
     * Notifies the node visit
     * @param node
     * @return true if the node was visited
     */
    public boolean visit( IDOMNode node );

    /**
     * Notifies the element visit
     * @param e
     * @return true if the element was visited
     */
    public boolean visit( IDOMElement e );
    
    /**
     * Notifies the document visit
     * @param doc
     * @return true if the document was visited
     */
    public boolean visit( IDOMDocument doc );

    /**
     * Notifies the attribute visit
     * @param a
     * @return true if the attribute was visited
     */
    public boolean visit( IDOMAttr a );

}
