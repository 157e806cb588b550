/*
 * Supplies a traversal with a fixed visit order and, for each node, an iterator over all its
 * direct children in NodeList order; DOMVisitorAdapter uses it with PRE_ORDER by default. Each
 * iterator records the child count when it is created. It fails with
 * ConcurrentModificationException if the live NodeList's length differs on any later hasNext or
 * next.
 */
package oracle.eclipse.tools.common.services.dom.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleTagVisitSelectionStrategy extends AbstractVisitSelectionStrategy<Node> {

    private static class TagChildIterator implements Iterator<Node> {

        private final NodeList _nodeList;
        private int _curIndex;
        private final int _numItems;

        public TagChildIterator(final Node target) {
            _nodeList = target.getChildNodes();
            _curIndex = 0;
            // Snapshot of the length, used both as the iteration bound and as the reference for
            // the modification check.
            _numItems = _nodeList.getLength();
        }

        @Override
        public boolean hasNext() {
            checkConcurrentModification();

            if (_curIndex < _numItems) {
                return true;
            }

            return false;
        }

        @Override
        public Node next() {
            checkConcurrentModification();

            if (_curIndex >= _numItems) {
                throw new NoSuchElementException();
            }

            // Post-increment returns the current child, then advances: with two children, calls
            // return item(0), then item(1), and a third next throws NoSuchElementException.
            return _nodeList.item(_curIndex++);
        }

        /**
         * Detects only a change in count: three children at creation and four now throws on the
         * next hasNext or next.
         */
        private void checkConcurrentModification() {
            if (_nodeList.getLength() != _numItems) {
                throw new ConcurrentModificationException();
            }
        }

        @Override
        public void remove() {
            // Read-only iterator; removing a child would also change the length that the check
            // above compares.
            throw new UnsupportedOperationException();
        }
    }

    private final AbstractVisitSelectionStrategy.VisitOrder _visitOrder;

    public SimpleTagVisitSelectionStrategy(AbstractVisitSelectionStrategy.VisitOrder visitOrder) {
        super();

        _visitOrder = visitOrder;
    }

    @Override
    public VisitOrder getVisitOrder() {
        return _visitOrder;
    }

    @Override
    public Iterator<Node> getSelectionIterator(Node curNode) {
        return getIterator(curNode);
    }

    private Iterator<Node> getIterator(final Node domNode) {
        return new TagChildIterator(domNode);
    }
}
