package oracle.eclipse.tools.common.services.project.internal;

import oracle.eclipse.tools.common.services.project.EnvFileListener;

/**
 * Convenience interface that allows internal clients install listeners to
 * receive events when project files are modified.
 * 
 */
public interface IFileEventSource
{
  /**
   * Adds a new listener.
   * @param listener
   */
  public void addListener(EnvFileListener listener);

  /**
   * Removes a listener if it was registered. 
   * @param listener
   */
  public void removeListener(EnvFileListener listener);

  /**
   * True if any listeners are currently registered.
   * @return
   */
  public boolean hasListeners();
}
