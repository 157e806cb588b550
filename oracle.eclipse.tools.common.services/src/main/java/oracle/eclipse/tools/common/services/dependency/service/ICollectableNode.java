/*
 * Contract for a node that gathers its own artifacts when a traversal reaches it.
 */
package oracle.eclipse.tools.common.services.dependency.service;

public interface ICollectableNode {

    /**
     * Collect artifacts
     */
    void collectArtifacts();

}
