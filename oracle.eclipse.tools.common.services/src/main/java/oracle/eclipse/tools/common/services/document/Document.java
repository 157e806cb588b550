package oracle.eclipse.tools.common.services.document;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.eclipse.tools.common.services.document.internal.DocumentDescriptor;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;

/**
 * @see IDocument
 * 
 */
public final class Document implements IDocument {
    private final IFile            _file;
    private final DocumentDescriptor  _descriptor;
    private final HashMap<DocumentServiceAdapterFactory.AdapterCacheKey, Object>  _adapterCache;
    private final AtomicBoolean    _isDisposed = new AtomicBoolean(false);
    private final List<IDocumentDisposedListener> _docDisposedListeners;

    public Document(final IFile file,
            final DocumentDescriptor descriptor) {
        // Only checked when assertions are enabled; a null file otherwise fails later in getFile
        // or getProject callers.
        assert file != null;

        _file = file;
        _descriptor = descriptor;
        // Guarded by synchronizing on the map itself in getAdapter and reset.
        _adapterCache = new HashMap<DocumentServiceAdapterFactory.AdapterCacheKey, Object>();
        // Copy-on-write lets listeners add or remove themselves while being notified without a
        // ConcurrentModificationException.
        _docDisposedListeners = new CopyOnWriteArrayList<IDocumentDisposedListener>();
    }

    public String getDocumentType() {
        return _descriptor.getId();
    }

    public final IFile getFile() {
        return _file;
    }

    public final Project getProject() {
        // Returns null when the workspace project has no Project adapter.
        return (Project)_file.getProject().getAdapter(
                Project.class);
    }
    
    

    /**
     * Dispose and release resources held by this document instance. The
     * cached state is reset only on the first call; disposal listeners are
     * notified on every call.
     */
    public void dispose()
    {
        // compareAndSet makes the reset run once even if several threads dispose at the same time.
        if (_isDisposed.compareAndSet(false, true))
        {
            reset();
        }
        notifyDisposalListeners();
    }
    
    
    /**
     * Reset any cached state for this document. This state could be syntax model,
     * semantic model, or any other expensive-to-calculate data. After resetting,
     * the caches should return to their initial empty state.
     */
    public void reset()
    {
        synchronized (_adapterCache) {
            _adapterCache.clear();
        }
    }
    
    

    /**
     * {@inheritDoc}
     */
    public Object getAdapter( final Class adapterType) {
        Object adapterObj = null;
        final DocumentServiceAdapterFactory adapterFactory = _descriptor.getServiceAdapterFactory();

        // Adapter types will be cached only if the registered adapter factory
        // supports caching for them, otherwise no caching is performed
        if (adapterFactory != null) {

            // Requested outside the lock; the comparator decides which requests share one cache
            // entry.
            final HashingComparator hashingComparator = adapterFactory
                    .getHashingComparator(adapterType);

            // Lookup, creation and insert happen under one lock, so two threads never both create
            // a cached adapter for the same key.
            synchronized (_adapterCache) {
                // Check cache first
                adapterObj = _adapterCache.get(
                        new DocumentServiceAdapterFactory.AdapterCacheKey(adapterType,
                                hashingComparator));
                // A null value is indistinguishable from a miss, so a factory returning null is
                // asked again on every call.
                if (adapterObj == null) {
                    // Not cached yet - create it
                    adapterObj = adapterFactory.createAdapter(adapterType,
                            this);

                    // Double-check if the factory wants this adapter type
                    // cached
                    if (adapterFactory.shouldCacheAdapter(adapterType,
                            adapterObj, this)) {
                        _adapterCache.put(new DocumentServiceAdapterFactory.AdapterCacheKey(
                                adapterType, hashingComparator), adapterObj);
                    }
                }
            }

        } else {
            // No ServiceAdapterFactory found for this Document, delegate
            // to Platform AdapterManager for advanced/standard adapters
            adapterObj = Platform.getAdapterManager().getAdapter(this,
                    adapterType);
        }

        return adapterObj;
    }

	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("IDocument for file "); //NON-NLS-1$
		stringBuilder.append(getFile().toString());
		stringBuilder.append(" on project "); //NON-NLS-1$
		// Appends "null" when the project has no Project adapter.
		stringBuilder.append(getProject());
		stringBuilder.append("\n"); //NON-NLS-1$
		stringBuilder.append(_descriptor.toString());
		return stringBuilder.toString();

	}

    /**
     * Checkpoint the state of this document by committing cached data back to
     * the associated file
     * 
     * Default docs have no cached data to commit.
     */
    public void checkpoint() {
        // Nothing
    }

    /**
     * Unlike dispose, this leaves the disposed flag false and the cache intact.
     */
    public void destroy() {
        // Only notifies the disposal listeners; cached state is left as is
        notifyDisposalListeners();
    }
    
    public boolean isDisposed() {
        return _isDisposed.get();
    }

    private void notifyDisposalListeners() {
        for (IDocumentDisposedListener listener: _docDisposedListeners) {
            listener.notifyDisposed(this);
        }
    }
    

    public void addDisposedListener(final IDocumentDisposedListener listener) {
        _docDisposedListeners.add(listener);
    }
    
    
    public void removeDisposedListener(final IDocumentDisposedListener listener) {
        // The contains check is redundant with remove but harmless; only the first equal listener
        // is removed.
        if (_docDisposedListeners.contains(listener)) {
            _docDisposedListeners.remove(listener);
        }
    }
}
