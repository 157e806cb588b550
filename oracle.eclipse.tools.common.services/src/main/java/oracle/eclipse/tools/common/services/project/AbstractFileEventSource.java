package oracle.eclipse.tools.common.services.project;

import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.project.internal.IFileEventSource;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Provides eclipse object file add/remove behavior.
 */
public abstract class AbstractFileEventSource implements IFileEventSource
{
  /**
   * List of file listener to fire events to.
   */
  protected final CopyOnWriteArrayList<EnvFileListener> _listeners =
    new CopyOnWriteArrayList<EnvFileListener>();

  /**
   * Null constructor.
   */
  protected AbstractFileEventSource()
  {
    super();
  }

  /**
   * Add a file listener for this element.
   * @param fileListener The file listener.
   */
  @Override
  public synchronized void addListener(final EnvFileListener fileListener)
  {
    // Captured before adding so the first-listener hook fires only on the 0 to 1 transition, not
    // on every add or a duplicate add.
    final boolean wasEmpty = _listeners.isEmpty();
    _listeners.addIfAbsent(fileListener);
    if (wasEmpty)
      doListenerListNoLongerEmpty();
  }

  /**
   * Determines if this file originator has registered listeners.
   * @return true, if there are registered listeners.
   */
  @Override
  public synchronized boolean hasListeners()
  {
    return !_listeners.isEmpty();
  }

  /**
   * Remove a registered file listener.
   * @param fileListener The file listener to remove.
   */
  @Override
  public synchronized void removeListener(final EnvFileListener fileListener)
  {
    // The last-listener hook fires only when exactly one listener remained and it was the one
    // removed; removing an unknown listener from a single-entry list does nothing.
    boolean isEmpty = (_listeners.size() == 1);
    isEmpty &= _listeners.remove(fileListener);
    if (isEmpty)
      doListenerListIsEmpty();
  }

  /**
   * Fire an event to the registered listeners.
   * @param runnable The event runnable to execute for each listener.
   */
  protected void fireEvent(final FileListenerRunnable runnable)
  {
    // Iterates a copy-on-write snapshot, so listeners added or removed during dispatch do not
    // affect this pass and no lock is held while listeners run.
    for (final EnvFileListener l : _listeners)
    {
      // One runnable is reused for every listener, so it is not safe to fire the same runnable
      // from two threads at once.
      runnable.setListener(l);
      // SafeRunner routes a listener's exception to handleException, so one failing listener does
      // not stop delivery to the rest.
      SafeRunner.run(runnable);
    }
  }

  /**
   * Do work when the listener list is no longer empty.
   */
  protected abstract void doListenerListNoLongerEmpty();

  /**
   * Do work when the listener list is empty.
   */
  protected abstract void doListenerListIsEmpty();

  /**
   * Abstract runnable that knows about a {@link EnvFileListener}.
   */
  public static abstract class FileListenerRunnable implements ISafeRunnable
  {
    private EnvFileListener _listener;

    /**
     * Basic constructor.
     */
    protected FileListenerRunnable()
    {
      super();
    }

    /**
     * Set the listener that will be processed by this runnable.
     * @param listener The listener that will be processed by this runnable.
     */
    public void setListener(final EnvFileListener listener)
    {
      _listener = listener;
    }

    /**
     * Get the listener that is processed by this runnable.
     * @return The listener that is processed by this runnable.
     */
    public final EnvFileListener getListener()
    {
      return _listener;
    }
  }
}
