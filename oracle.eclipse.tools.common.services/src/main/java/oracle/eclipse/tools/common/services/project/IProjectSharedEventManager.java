package oracle.eclipse.tools.common.services.project;

import oracle.eclipse.tools.common.services.resources.ISequentialEventManager;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

/**
 * Interface for event managers that should be shared on a per project basis.
 */
public interface IProjectSharedEventManager extends ISequentialEventManager
{
  /**
   * Interface for interested parties to be able to hook into
   * resource and faceted project changed events.
   */
  public interface IProjectSharedEventListener
  {
    /**
     * Called when a resource change occurs.
     * @param event The event to notify the listener of.
     */
    public void resourceChanged(final ISequentialResourceChangeEvent event);

    /**
     * Called when a faceted project change occurs.
     * @param isFaceted True, if the project is a faceted project.
     */
    public void facetedProjectStatusChanged(final boolean isFaceted);
  }

  /**
   * Add desired listener to be notified of project events.
   * @param project The project to listen to.
   * @param listener The desired listener.
   */
  public void addListener(Project project, 
                          IProjectSharedEventListener listener);

  /**
   * Remove listener that was interested in knowing about project
   * events.
   * @param project The project the listener was registered for.
   * @param listener The listener that is no longer interested 
   * projects events.
   */
  public void removeListener(Project project,
                             IProjectSharedEventListener listener);

  /**
   * Discard all listeners for a given project.
   * @param project The project to discard listeners for.
   */
  public void discardAllListeners(Project project);
}
