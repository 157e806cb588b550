/*
 * Adapts one DOM node, fixed at construction, to ICollectableNode so a traversal can ask that node
 * to collect its artifacts. collectArtifacts reads only the wrapped node's name, writing it to
 * standard output.
 */
package oracle.eclipse.tools.common.services.dependency.service;

import oracle.eclipse.tools.common.services.dom.AbstractServiceAdapter;

import org.w3c.dom.Node;

class CollectableNodeAdapter extends AbstractServiceAdapter implements
        ICollectableNode {

    private final Node _nodeToAdapt;

    /**
     * @param nodeToAdapt
     */
    public CollectableNodeAdapter( Node nodeToAdapt ) {
        _nodeToAdapt = nodeToAdapt;
    }

    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.dependency.service.ICollectableNode#collectArtifacts()
     */
    public void collectArtifacts() {
        // TODO Implement this method
        System.out.println( _nodeToAdapt.getNodeName() );
    }

}
