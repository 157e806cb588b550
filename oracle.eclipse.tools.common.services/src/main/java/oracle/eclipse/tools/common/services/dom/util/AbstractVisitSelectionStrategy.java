/*
 * Strategy for a visitor traversal: picks pre- or post-order and which children of a node to
 * visit.
 */
package oracle.eclipse.tools.common.services.dom.util;

import java.util.Iterator;

public abstract class AbstractVisitSelectionStrategy<VISITTYPE> {

    public enum VisitOrder {
        PRE_ORDER, POST_ORDER
    }

    public abstract VisitOrder getVisitOrder();

    public abstract Iterator<VISITTYPE> getSelectionIterator(VISITTYPE node);
}
