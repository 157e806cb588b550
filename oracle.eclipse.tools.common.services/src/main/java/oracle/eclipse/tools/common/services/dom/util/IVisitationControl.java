package oracle.eclipse.tools.common.services.dom.util;

/**
 * Lets a visitation be paused and resumed while it runs.
 */
public interface IVisitationControl {

    /**
     * Pauses the current visitation.
     */
    public void pause();

    /**
     * Unpauses the current visitation if visitation was already paused. Otherwise it has no effect.
     */
    public void unpause();

    /**
     *
     * @return TRUE if all elements have been visited, FALSE otherwise.
     */
    public boolean isAllNodesVisited();
}
