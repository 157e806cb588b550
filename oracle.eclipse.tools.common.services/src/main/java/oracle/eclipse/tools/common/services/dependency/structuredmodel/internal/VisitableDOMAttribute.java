package oracle.eclipse.tools.common.services.dependency.structuredmodel.internal;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;

/**
 * The DOM Model has no 'Visitable' attributes.  This class provides that service for IDOMAttr.
 * 
 */
public class VisitableDOMAttribute
{
    private final IDOMAttr attribute;

    /**
     * The attribute is not checked for null here; a null value reaches the visitor unchanged when
     * accept is called.
     */
    VisitableDOMAttribute( IDOMAttr attribute )
    {
        this.attribute = attribute;
    }

    public void accept(final IStructuredXMLModelVisitor visitor)
    {
        visitor.visit(attribute);
    }
}
