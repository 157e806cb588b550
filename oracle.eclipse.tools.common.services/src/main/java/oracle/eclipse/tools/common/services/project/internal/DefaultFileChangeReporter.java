/*
 * Turns workspace resource changes into file events for registered EnvFileListeners. The workspace
 * listener is added when the base class calls doListenerListNoLongerEmpty and removed when it
 * calls doListenerListIsEmpty. Each workspace change schedules a WorkspaceJob that walks the delta
 * with EclipseDeltaVisitor, and the visitor calls back into the four fire methods here. Each fire
 * method wraps its listener call in a runnable whose failures go to the configured
 * ExceptionHandler.
 */
package oracle.eclipse.tools.common.services.project.internal;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.project.AbstractFileEventSource;
import oracle.eclipse.tools.common.services.project.ExceptionHandler;
import oracle.eclipse.tools.common.services.project.FileEvent;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DefaultFileChangeReporter extends AbstractFileEventSource implements IFileChangeReporter
{
    /**
     * One listener instance per reporter, so the object removed from the workspace is the same one
     * that was added; it forwards every delta back to this reporter.
     */
    private final MyResourceListener _resourceChangedListener = new MyResourceListener(this); 
    /**
     * Receives every exception thrown by a listener during fireEvent; it is set once by the
     * constructor.
     */
    private final ExceptionHandler _exceptionHandler;
    
    
    public DefaultFileChangeReporter()
    {
      // The default handler logs listener failures through LoggingService under this plugin's
      // activator instead of propagating them.
      this(new ExceptionHandler()
      {
        public void handleException(Throwable e)
        {
          LoggingService.logException(Activator.getDefault(), e);
        }
      });
    }
    public DefaultFileChangeReporter(ExceptionHandler exceptionHandler)
    {
      _exceptionHandler = exceptionHandler;
    }

    @Override
    protected void doListenerListIsEmpty()
    {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(_resourceChangedListener);
    }

    @Override
    protected void doListenerListNoLongerEmpty()
    {
      // The listener is registered only through this hook, so no workspace deltas are processed
      // until someone listens.
      ResourcesPlugin.getWorkspace().addResourceChangeListener(_resourceChangedListener);
    }
    
    
    /**
     * Delegate File addition notifications to any listeners
     * @param resourceAdded
     * @param monitor
     */
    public void fireResourceAdded(final IResource resourceAdded, final IProgressMonitor monitor)
    {
      // The filter check always passes here because isFileFilteredForEvents returns false for
      // every resource.
      final boolean shouldFilter = this.isFileFilteredForEvents(resourceAdded);
      if (shouldFilter)
      {
          return;
      }
      
      // fireEvent is inherited from the base class; getListener comes from FileListenerRunnable
      // and supplies the listener being notified, and any exception is passed to _exceptionHandler
      // through MySafeRunnable.
      fireEvent(new MySafeRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          getListener().fileAdded(new FileEvent(resourceAdded, FileEvent.Type.ADDED, monitor));
        }
      });
    }

    /**
     * Delegate File change notifications to any listeners
     * @param fileModified
     * @param monitor
     */
    public void fireResourceModified(final IResource fileModified, final IProgressMonitor monitor)
    {
      final boolean shouldFilter = this.isFileFilteredForEvents(fileModified);
      if (shouldFilter)
      {
          return;
      }
      
      fireEvent(new MySafeRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
            getListener().fileChanged(new FileEvent(fileModified, FileEvent.Type.MODIFIED, monitor));
        }
      });
   }

    public void fireResourceMoved(final IResource oldLocation, final IResource newLocation, final IProgressMonitor monitor)
    {
      // Only the destination is checked against the filter; the old location is passed on
      // unchecked.
      final boolean shouldFilter = this.isFileFilteredForEvents(newLocation);
      if (shouldFilter)
      {
          return;
      }
      
      fireEvent(new MySafeRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
            // The two-resource FileEvent constructor carries both the old and new location to the
            // listener.
            getListener().fileMoved(new FileEvent(oldLocation, newLocation, monitor));
        }
      });
    }

    /**
     * Delegate File deletion notifications to any listeners
     * @param resourceRemoved
     * @param monitor
     */
    public void fireResourceRemoved(final IResource resourceRemoved, final IProgressMonitor monitor)
    {
      final boolean shouldFilter = this.isFileFilteredForEvents(resourceRemoved);
      if (shouldFilter)
      {
          return;
      }
      
      fireEvent(new MySafeRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          getListener().fileRemoved(new FileEvent(resourceRemoved, FileEvent.Type.REMOVED, monitor));
        }
      });
    }
    
    /**
     * Utility method to figure out whether events for this resource are 'filtered' or not.
     * Currently no resource is filtered.
     *       
     * @param resourceAdded
     * @return true if no event should be fired for the resource
     */
    private boolean isFileFilteredForEvents(IResource resourceAdded)
    {
        // Returns false for every resource, so all four fire methods always notify listeners.
        return false;
    }

    /**
     * Bridges workspace change notifications to an IFileChangeReporter. It is static, so it holds
     * only the reporter it is given.
     */
    static class MyResourceListener implements IResourceChangeListener
    {
        final IFileChangeReporter _reporter;
        
        public MyResourceListener(IFileChangeReporter reporter)
        {
            _reporter = reporter;
        }
        
        /**
         * Simple listener to track workspace changes.
         * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
         */
        public void resourceChanged(final IResourceChangeEvent event)
        {
            // The delta is read inside the scheduled job rather than in this callback, using the
            // final event captured here.
            new WorkspaceJob(Messages.DefaultFileChangeReporter_0)
            {
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
                {
                    IResourceDelta delta = event.getDelta();
                    // getDelta can return null for some event types; nothing is visited in that
                    // case and the job still reports OK.
                    if (delta != null)
                    {
                        // A fresh visitor is made per job with the job's monitor and a task size
                        // of 0; visit is called on the root delta and recurses into children
                        // itself.
                        new EclipseDeltaVisitor(_reporter, monitor, 0).visit(delta);
                    }
                    return Status.OK_STATUS;
                }
            }.schedule();
        }
    }
    
    /**
     * Binds a FileListenerRunnable to an ExceptionHandler, so each anonymous subclass above
     * supplies only run.
     */
    private static abstract class MySafeRunnable extends FileListenerRunnable
    {
      private final ExceptionHandler _exceptionHandler;
      
      public MySafeRunnable(ExceptionHandler exceptionHandler)
      {
        _exceptionHandler = exceptionHandler;
      }
      
      public void handleException(Throwable exception)
      {
        _exceptionHandler.handleException(exception);
      }
    }
}
