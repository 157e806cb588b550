package oracle.eclipse.tools.common.services.project.internal;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Convenience class to hide details of both delivering file-related events to 
 * registered listeners as well as for performing some filtering
 *
 */
public interface IFileChangeReporter
{
  /**
   * Fires an add event to the listeners.
   * @param resource
   * @param monitor
   */
  void fireResourceAdded(final IResource resource, final IProgressMonitor monitor);

  /**
   * Fires a remove event to the listeners.
   * @param resource
   * @param monitor
   */
  void fireResourceRemoved(final IResource resource, final IProgressMonitor monitor);

  /**
   * Fires a moved event to listeners.
   * @param oldLocation
   * @param newLocation
   * @param monitor
   */
  void fireResourceMoved(final IResource oldLocation,
      final IResource newLocation,
      final IProgressMonitor monitor);
  
  /**
   * Fires a content modified event to listeners.
   * @param resource
   * @param monitor
   */
  void fireResourceModified(final IResource resource, final IProgressMonitor monitor);
  
}
