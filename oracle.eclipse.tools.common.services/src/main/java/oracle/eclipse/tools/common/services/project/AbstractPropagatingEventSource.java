package oracle.eclipse.tools.common.services.project;

/**
 * Abstract file event source that propagates the events it receives to 
 * its own set of registered {@link EnvFileListener}'s.
 */
public abstract class AbstractPropagatingEventSource
       extends AbstractFileEventSource implements EnvFileListener
{
  
  private final ExceptionHandler _exceptionHandler;
  
  /**
   * Creates a file event source that propagates the events it receives to 
   * its own set of registered {@link EnvFileListener}'s.
   * 
   * @param exceptionHandler the exception handler
   */
  protected AbstractPropagatingEventSource(ExceptionHandler exceptionHandler)
  {
    _exceptionHandler = exceptionHandler;
  }
  
  /**
   * {@inheritDoc}
   */
  public void fileAdded(final FileEvent event)
  {
    fireEvent(new MyRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          // The filter is checked per listener, so shouldPropagate runs once for every registered
          // listener of every event.
          if (shouldPropagate(event))
          {
            // Each listener gets its own copy of the event rather than the instance received from
            // the upstream source.
            final FileEvent myEvent = new FileEvent(event);
            getListener().fileAdded(myEvent);
          }
        }
      });
  }

  /**
   * {@inheritDoc}
   */
  public void fileChanged(final FileEvent event)
  {
    fireEvent(new MyRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          if (shouldPropagate(event))
          {
            final FileEvent myEvent = new FileEvent(event);
            getListener().fileChanged(myEvent);
          }
        }
      });
  }

  /**
   * {@inheritDoc}
   */
  public void fileMoved(final FileEvent event)
  {
    fireEvent(new MyRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          if (shouldPropagate(event))
          {
            final FileEvent myEvent = new FileEvent(event);
            getListener().fileMoved(myEvent);
          }
        }
      });
  }

  /**
   * {@inheritDoc}
   */
  public void fileRemoved(final FileEvent event)
  {
    fireEvent(new MyRunnable(_exceptionHandler)
      {
        public void run() throws Exception
        {
          if (shouldPropagate(event))
          {
            final FileEvent myEvent = new FileEvent(event);
            getListener().fileRemoved(myEvent);
          }
        }
      });
  }
  
  /**
   * Should the event be propagated to the listeners?
   * @param event the event being propagated
   * @return <code>true</code> if the event should be propagated
   */
  protected abstract boolean shouldPropagate(FileEvent event);
  
  /**
   * Abstract runnable implementation that processes {@link FileEvent}s for
   * {@link EnvFileListener}.
   */
  protected abstract static class MyRunnable
                                  extends FileListenerRunnable
  {
    
    private final ExceptionHandler _exceptionHandler;

    /**
     * Create a source runnable.
     */
    public MyRunnable(final ExceptionHandler exceptionHandler)
    {
      _exceptionHandler = exceptionHandler;
    }

    /**
     * {@inheritDoc}
     */
    public void handleException(Throwable exception)
    {
      // Delegates to the handler given at construction; a null handler would fail here only when a
      // listener throws.
      _exceptionHandler.handleException(exception);
    }
  }
}
