package oracle.eclipse.tools.common.services.dom.util;

import org.w3c.dom.Node;

/**
 *
 * Provides an implementation for use with DOMVisitorAdapter.
 */
public abstract class AbstractDOMNodeVisitor implements IVisitor<Node> {

    /**
     * Redeclared abstract so each subclass must supply its own visit.
     */
    @Override
    public abstract void visit(Node node);
}
