package oracle.eclipse.tools.common.services.project;

import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * The FileChangeNotifier class allows you to attach listeners to files
 * and guarantee that only changes to those files will be reported.
 * The notifier notifies listeners of ADDED, REMOVED, MODIFIED and MOVED
 * changes of tracked files.  It is recommended that dispose() should be
 * called to ensure everything is cleaned up.
 *
 * Example:
 * <pre>
 * FileChangeNotifier notifier = ...;
 * notifier.track( myFile );
 * notifier.addListener( myFileListener );
 * ...do stuff (listener will be notified of changes to myFile)...
 * notifier.dispose();
 * </pre>
 * @see oracle.eclipse.tools.common.services.project.AbstractFileEventSource
 */
public abstract class FileChangeNotifier extends AbstractPropagatingEventSource
{

  private final Set<IFile> _trackedFiles = new HashSet<IFile>();

  /**
   * Constructor.
   */
  public FileChangeNotifier()
  {
    // By default listener exceptions are logged rather than rethrown, so delivery continues to
    // other listeners.
    this(new ExceptionHandler() {
      @Override
      public void handleException(Throwable exception)
      {
        LoggingService.logException(Activator.getDefault(),exception);
      }
    });
  }
  
  /**
   * Constructor with an exception handler.
   *
   * @param handler exception handler.
   */
  public FileChangeNotifier(ExceptionHandler handler)
  {
    super(handler);
  }

  /**
   * Call to dispose of this class, removing all listeners
   * and disposing of any EclipseFiles that are attached.
   */
  public abstract void dispose();

  /**
   * Called when there are no longer any listeners of this class.
   */
  protected abstract void doListenerListIsEmpty();

  /**
   * Called when the number of listeners increases from 0 to 1.
   */
  protected abstract void doListenerListNoLongerEmpty();

  /**
   * Call this method to keep track of changes to file.
   *
   * @param file the file to track changes for
   */
  public void track(final IFile file)
  {
    // Adding an already tracked file has no effect since the set holds each file once.
    _trackedFiles.add(file);
  }

  /**
   * Only propagate file event if one of the Eclipse files we are interested in has changed.
   *
   * @param fileEvent The file resource event.
   */
  @Override
  protected boolean shouldPropagate(final FileEvent fileEvent)
  {
    switch (fileEvent.getEventType())
    {
      case ADDED:
      case REMOVED:
      case MODIFIED:
        // Only events on files can match; folder and project events fall through and are never
        // propagated.
        if (fileEvent.getChangedResource().getType() == IResource.FILE)
        {
          return
            _trackedFiles.contains(
                fileEvent.getChangedResource());
        }
        break;
      case MOVED:
       // For a move either end may be tracked, so moving a tracked file away or moving a file onto
       // a tracked path both propagate.
       final IResource oldRes = fileEvent.getMovedFromLocation();
       final IResource newRes = fileEvent.getMovedToLocation();

       if (oldRes.getType() == IResource.FILE &&
           _trackedFiles.contains(oldRes))
       {
         return true;
       }

       if (newRes.getType() == IResource.FILE &&
           _trackedFiles.contains(newRes))
       {
         return true;
       }

       break;
    }
    return false;
  }

  /**
   * Removes a file from being tracked for changes.
   *
   * @param file The file to stop tracking.
   *
   * @return True if the file is being tracked and is successfully
   * removed.
   */
  public boolean remove(final IFile file)
  {
    if (_trackedFiles != null)
    {
      return _trackedFiles.remove(file);
    }
    return false;
  }
}
