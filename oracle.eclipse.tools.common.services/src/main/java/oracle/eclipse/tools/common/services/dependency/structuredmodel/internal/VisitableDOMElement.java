/*
 * Visits one element's attributes, then the element itself, and then, if the visitor returns true,
 * its children as exposed by a TreeWalker shared with the caller. Child elements recurse through
 * this class and other nodes go to VisitableDOMNode.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel.internal;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.TreeWalker;

/**
 * The DOM Model has no 'Visitable' elements.  This class provides that service for IDOMElement.
 * 
 */
public class VisitableDOMElement
{
    private final IDOMElement element;

    VisitableDOMElement(IDOMElement element)
    {
        this.element = element;
    }

    /**
     * Precondition: the walker's current node is this element, because firstChild below is taken
     * relative to it. On return the walker may sit on a descendant, which is why callers reset it.
     */
    public void accept(IStructuredXMLModelVisitor visitor, TreeWalker walker)
    {
        // Visit Attributes First
        final NamedNodeMap attributes = element.getAttributes();

        // Attributes are visited even when the element visit below returns false.
        for ( int j = 0; j < attributes.getLength(); j++ )
        {
            final Node n = attributes.item(j);
            if ( n instanceof IDOMAttr )
            {
                final VisitableDOMAttribute vattr = new VisitableDOMAttribute((IDOMAttr)n);
                vattr.accept(visitor);
            }
        }

        // Visit Element
        if ( visitor.visit( this.element ) )
        {
            // Get Children
            for( Node next = walker.firstChild(); next != null; next = walker.nextSibling() )
            {
                if ( next instanceof IDOMElement )
                {
                    final VisitableDOMElement vnext = new VisitableDOMElement((IDOMElement)next);
                    vnext.accept(visitor, walker);
                    // Resets the walker after the child's subtree walk so that nextSibling moves
                    // among this element's children; non-element nodes never move the walker, so
                    // they need no reset.
                    walker.setCurrentNode( next );
                }
                else if ( next instanceof IDOMNode )
                {
                    final VisitableDOMNode vnext = new VisitableDOMNode( (IDOMNode) next );
                    vnext.accept(visitor);
                }
            }
        }
    }
}
