package oracle.eclipse.tools.common.services.catalogue;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread-safe variant of the {@link Catalogue} class. All method calls
 * are delegated to an internally managed {@link Catalogue}; adds are done
 * under the write lock and queries under the read lock.
 * <P>
 * <B>NOTE</B>: major downside to being thread-safe in this way is that the
 * threads can become starved on any one method call waiting for the lock
 * to be acquired.
 * 
 */
public class ThreadSafeCatalogue extends Catalogue {

	/**
	 * All state lives in the delegate. The maps inherited from this class are created but never
	 * used.
	 */
	private final Catalogue _delegate;
	protected final ReadWriteLock _lock;

	/**
	 * Abstraction of controlled code blocks when lock conditions for a
	 * code-block need to be met, such as accessing items in a
	 * {@link Catalogue}. <br>
	 * 
	 */
	public static abstract class RunnableWithReturn<T> {
		/**
		 * Method to implement for protecting a code-block.
		 * 
		 * @return {@link Object}
		 */
		public abstract T run();
	}

	/**
	 * Constructor. ReentrantReadWriteLock is used as the lock; non-fair
	 * ordering (default) for acquiring the lock for this
	 * <code>ThreadSafeCatalogue</code>, as it provides higher method throughput
	 * than fair ordering.
	 * 
	 * @see {@link ReentrantReadWriteLock#ReentrantReadWriteLock()}
	 */
	public ThreadSafeCatalogue(Catalogue catalogue) {
		// With the default non-fair lock, a waiting writer can be passed over by new readers.
		this(catalogue, new ReentrantReadWriteLock());
	}

	/**
	 * Constructor.
	 * 
	 * @param catalogue
	 *            {@link Catalogue} instance
	 * @param lock
	 *            {@link ReadWriteLock} used to get either the reentrant read
	 *            lock or the write lock for this <code>ThreadSafeCatalogue</code>
	 *            instance
	 */
	public ThreadSafeCatalogue(Catalogue catalogue, ReadWriteLock lock) {
		_delegate = catalogue;
		_lock = lock;
	}

	@Override
	public void addIndex(final CatalogueIndex index) {
		// When the write lock is not acquired within 60 seconds, the add is dropped silently, with
		// no exception.
		executeWriteLockedNoReturn(new Runnable() {
			@Override
			public void run() {
				_delegate.addIndex(index);
			}
		});
	}

	@Override
	public CatalogueIndex getIndex(final String sourceId, final String id) {
		return executeReadLocked(new RunnableWithReturn<CatalogueIndex>() {

			@Override
			public CatalogueIndex run() {
				return _delegate.getIndex(sourceId, id);
			}
		});
	}

	@Override
	public Map<String, ? extends CatalogueIndex> getIndices(final String sourceId) {
		return executeReadLocked(new RunnableWithReturn<Map<String, ? extends CatalogueIndex>>() {

			@Override
			public Map<String, ? extends CatalogueIndex> run() {
				return _delegate.getIndices(sourceId);
			}
		});
	}

	@Override
	public CatalogueIndex findByKey(final String key) {
		return executeReadLocked(new RunnableWithReturn<CatalogueIndex>() {

			@Override
			public CatalogueIndex run() {
				return _delegate.findByKey(key);
			}
		});
	}

	@Override
	public int size() {
		// The read lock helper returns null on timeout, so unboxing to int would then throw
		// NullPointerException.
		return executeReadLocked(new RunnableWithReturn<Integer>() {

			@Override
			public Integer run() {
				return _delegate.size();
			}
		});
	}

	@Override
	public int hashCode() {
		// hashCode and equals reflect only the delegate. Comparing two wrappers compares a wrapper
		// with a delegate, so it is not symmetric.
		return executeReadLocked(new RunnableWithReturn<Integer>() {

			@Override
			public Integer run() {
				return _delegate.hashCode();
			}
		});
	}

	@Override
	public boolean equals(final Object obj) {
		return executeReadLocked(new RunnableWithReturn<Boolean>() {

			@Override
			public Boolean run() {
				return _delegate.equals(obj);
			}
		});
	}

	/**
	 * (Used internally) executes a {@link Runnable} instance, where the method
	 * call will obtain the write lock. After execution based on any of these
	 * scenarios, will unlock the write lock:
	 * <ul>
	 * <li>Executing the runnable without throwing an exception.</li>
	 * <li>Executing the runnable by throwing an exception.</li>
	 * </ul>
	 * If the write lock cannot be acquired within 60 seconds, the runnable is
	 * not executed.
	 * <P>
	 * <B>NOTE</B>: Since there is very little to do given an interrupted
	 * exception while acquiring a lock, will wrap in a {@link RuntimeException}
	 * the interrupted exception thrown while trying to acquire the lock, if it
	 * is thrown for some reason.
	 * </P>
	 * 
	 * @param runnable
	 *            the <code>Runnable</code> to execute while the write lock is
	 *            acquired
	 * 
	 * @see ReadWriteLock#writeLock()
	 * @see Runnable#run()
	 * @see java.util.concurrent.locks.Lock#tryLock(long, java.util.concurrent.TimeUnit)
	 * @see java.util.concurrent.locks.Lock#unlock()
	 */
	public void executeWriteLockedNoReturn(Runnable runnable) {
		boolean isLocked = false;
		try {
			// The write lock is exclusive: it waits for all readers to leave, and blocks new
			// readers while held.
			isLocked = _lock.writeLock().tryLock(60, TimeUnit.SECONDS); // waits up to 60 seconds for the lock
			if (isLocked) {
				runnable.run();
			}
		} catch (InterruptedException ie) {
			// The interrupt is wrapped and rethrown, and the thread's interrupt flag is not
			// restored.
			throw new RuntimeException(ie);
		} finally {
			// The lock is released only when it was actually acquired, since unlocking a lock not
			// held throws.
			if (isLocked) {
				_lock.writeLock().unlock();
			}
		}
	}

	/**
	 * (Used internally) execution of a {@link RunnableWithReturn} instance from
	 * within the read lock. <br>
	 * It is utilized in delegates that need to return values directly from the
	 * protected blocks. Returns null if the read lock cannot be acquired within
	 * 60 seconds.
	 * 
	 * @param runnable
	 *            {@link RunnableWithReturn} wrapped by lock
	 * 
	 * @see java.util.concurrent.locks.Lock#tryLock(long, TimeUnit)
	 * @see java.util.concurrent.locks.Lock#unlock()
	 */
	public <T> T executeReadLocked(RunnableWithReturn<T> runnable) {
		boolean isLocked = false;
		try {
			// Read locks are shared, so several queries can run at once; they are blocked only
			// while a write holds the lock.
			isLocked = _lock.readLock().tryLock(60, TimeUnit.SECONDS); // waits up to 60 seconds for the lock
			if (!isLocked) {
				// On timeout, the query returns null rather than throwing, so callers cannot tell
				// a timeout from "not found".
				return null;
			}
			return runnable.run();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			if (isLocked) {
				_lock.readLock().unlock();
			}
		}
	}
}
