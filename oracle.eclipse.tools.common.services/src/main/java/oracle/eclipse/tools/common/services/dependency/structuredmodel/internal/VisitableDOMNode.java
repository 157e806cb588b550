package oracle.eclipse.tools.common.services.dependency.structuredmodel.internal;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * The DOM Model has no 'Visitable' nodes.  This class provides that service for IDOMNode.
 * 
 */
public class VisitableDOMNode
{
    private final IDOMNode node;

    /**
     * The node is not checked for null; the visitor receives whatever is given.
     */
    VisitableDOMNode(IDOMNode node)
    {
        this.node = node;
    }

    public void accept(IStructuredXMLModelVisitor visitor)
    {
        visitor.visit( node );
    }
}
