package oracle.eclipse.tools.common.services.project;

import java.util.EventListener;

/**
 * Listener interface used to notify receivers about file changes.
 */
public interface EnvFileListener extends EventListener
{
  /**
   * Notifies the listener that a file has been added.
   *
   * @param event info about the new file.
   */
  public void fileAdded(FileEvent event);
  
  /**
   * Notify the listener that a file has been removed.
   *
   * @param event info on the removed file.
   */
  public void fileRemoved(FileEvent event);
  
  /**
   * Notify the listener that a file has changed.
   *
   * @param event info about the file.
   */
  public void fileChanged(FileEvent event);
  
  /**
   * Notify the listener of a Move Event.
   *
   * @param event The file that is being moved.
   */
  public void fileMoved( FileEvent event );
}
