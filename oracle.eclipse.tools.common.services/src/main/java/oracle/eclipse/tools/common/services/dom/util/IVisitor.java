/*
 * Callback invoked once for each node a traversal selects.
 */
package oracle.eclipse.tools.common.services.dom.util;

public interface IVisitor<VISITTYPE> {

    public void visit(VISITTYPE node);
}
