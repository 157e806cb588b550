package oracle.eclipse.tools.common.services.project;

import java.util.EventObject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Eclipse file event.
 */
public class FileEvent extends EventObject
{
  private static final long serialVersionUID = -5280586027401379212L;
  
  /**
   * Enumerator which denotes file event type.
   */
  public enum Type {ADDED,REMOVED,MODIFIED,MOVED};  
  
  private final IProgressMonitor mMonitor;
  private final Type mEventType;

  private final IResource newResource;
  private final IResource oldResource;

  /**
   * Create a new file event.
   * @param changedResource The changed or removed resource.
   * @param eventType The event type.
   * @param monitor Optional monitor for reporting progress.
   */
  public FileEvent(final IResource changedResource, final Type eventType,
                   final IProgressMonitor monitor)
  {
    super(changedResource);
    // For non-move events the changed resource is also returned by getMovedToLocation, and
    // getMovedFromLocation returns null.
    newResource = changedResource;
    oldResource = null;
    mEventType = eventType;
    mMonitor = monitor;
  }
  
  /**
   * Create a new file move event of type MOVED.
   *
   * @param movedFromLocation File that is being moved.
   * @param movedToLocation File where the file is being moved to.
   * @param monitor Progress monitor.
   */
  public FileEvent(final IResource movedFromLocation, 
                   final IResource movedToLocation,
                   final IProgressMonitor monitor)
  {
    // For a move the event source is the old location, so getChangedResource returns where the
    // file came from, not where it went.
    super( movedFromLocation );
    newResource = movedToLocation;
    oldResource = movedFromLocation;
    mEventType = Type.MOVED;
    mMonitor = monitor;
  }

  /**
   * Copy constructor.
   *
   * @param fileEvent The file event to copy.
   */
  public FileEvent(final FileEvent fileEvent)
  {
    // Copies only references; the resources and monitor are shared with the original event.
    super(fileEvent.source);
    newResource = fileEvent.newResource;
    oldResource = fileEvent.oldResource;
    mEventType = fileEvent.mEventType;
    mMonitor = fileEvent.mMonitor;
  }

  /**
   * Get the event type.
   * @return The event type.
   */
  public Type getEventType()
  {
    return mEventType;
  }

  /**
   * Returns the Eclipse Resource that was changed, can at
   * the moment be a file, folder, or project.
   *
   * @return The source (resource) of the event.
   */
  @Override
  public IResource getSource()
  {
    return (IResource)this.source;
  }

  /**
   * Returns the Eclipse Resource that was changed, can at the
   * moment be a file, folder, or project.
   *
   * @return The changed resource.
   */
  public IResource getChangedResource()
  {
    return getSource();
  }
  
  /**
   * Get the moved to location.
   *
   * @return The moved to location.
   */
  public IResource getMovedToLocation()
  {
    return newResource;
  }

  /**
   * Get the moved from location.
   *
   * @return The moved from location.
   */
  public IResource getMovedFromLocation()
  {
    return oldResource;
  }

  /**
   * Get the optional monitor for reporting event progress.
   * @return The progress monitor.
   */
  public IProgressMonitor getProgressMonitor()
  {
    return mMonitor;
  }
}
