package oracle.eclipse.tools.common.services.dom.util;

import java.util.Iterator;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/**
 *
 * A simple strategy-based visitor adapter for DOM.
 *
 */
public final class DOMVisitorAdapter extends
                                    VisitorAdapter<IDOMNode, IDOMNode, IVisitor<Node>> {

    private final Node _root;

    private AbstractVisitSelectionStrategy<Node> _selectStrategy;

    public DOMVisitorAdapter(Node root) {

        _root = root;

        // By default every child node is visited, text and comment nodes as well, parent before
        // children.
        _selectStrategy = new SimpleTagVisitSelectionStrategy(AbstractVisitSelectionStrategy.VisitOrder.PRE_ORDER);
    }


    /**
     * Once created you can reset the selection strategy being used. The default selects all (Node)children of an IDOMNode.
     *
     * @param strategy The new selection strategy.
     */
    public void setSelectStrategy(AbstractVisitSelectionStrategy<Node> strategy) {
        // Takes effect on the next accept call; a strategy swapped during a visit is used from the
        // next child lookup.
        _selectStrategy = strategy;
    }


    @Override
    public void accept(IVisitor<Node> visitor) {
        // An order with no case here visits nothing.
        switch (_selectStrategy.getVisitOrder()) {
                        case PRE_ORDER:
                            internalPreOrderVisit(visitor, _root);
                            break;
                        case POST_ORDER:
                            internalPostOrderVisit(visitor, _root);
                            break;
                    }
    }

    /**
     * Recursion depth grows with tree depth, so very deep documents can overflow the stack.
     */
    private void internalPreOrderVisit(IVisitor<Node> visitor, final Node curRoot) {
        // Visit self.
            visitor.visit(curRoot);
        // Delegate to selection strategy to find sub elements to visit.
            Iterator<Node> it = _selectStrategy.getSelectionIterator(curRoot);

            while (it.hasNext()) {
                internalPreOrderVisit(visitor, it.next());
            }
    }

    private void internalPostOrderVisit(IVisitor<Node> visitor, final Node curRoot) {
        // Delegate to selection strategy to find sub elements to visit.
            Iterator<Node> it = _selectStrategy.getSelectionIterator(curRoot);

            while (it.hasNext()) {
                internalPostOrderVisit(visitor, it.next());
            }
        // Visit self.
            visitor.visit(curRoot);
    }
}
