package oracle.eclipse.tools.common.services.document;

/**
 * Abstract factory class for creating adapters from {@link IDocument}, see
 * {@link IDocument} for detailed information.
 * </p>
 * <p>
 * The factory usually creates service adapters that are specific to the
 * document content type. For example, a JSF document may adapt to a service
 * like JSFDocumentModelService, which returns a JSF specific model of
 * the document content, while an HTML document may adapt to an HTMLDocumentModelService,
 * which returns an HTML specific model of the document content.
 * </p>
 * <p>
 * The content type is registered to this factory when {@link IDocument} extension
 * point is used to create a new kind of document.
 * </p>
 * 
 * @see IDocument
 */
public abstract class DocumentServiceAdapterFactory {

    /**
     * @see DocumentServiceAdapterFactory#doCreateAdapter(Class, IDocument)
     */
    public final Object createAdapter(final Class<?> adapterType,
            final IDocument document) {
        // Final so every creation goes through one entry point; subclasses override
        // doCreateAdapter.
        return doCreateAdapter(adapterType, document);
    }

    /**
     * Creates an adapter out of the {@link IDocument} for the requested
     * <i>adapterType</i>. If an adapter cannot be obtained, then this method
     * should return <b>null</b>.
     * 
     * @param adapterType
     *            the class type of the adapter to create - never null
     * @param document
     *            the document to create the adapter out of - guaranteed to be
     *            valid
     * @return the concrete adapter that was created otherwise null
     */
    @SuppressWarnings("unchecked")
	protected abstract Object doCreateAdapter(final Class<?> adapterType,
            final IDocument document);

    /**
     * Called by {@link IDocument#getAdapter(Class)} to determine if an
     * instance of the requested adapter type should be cached or not.
     * <p>
     * Default implementation is to always cache the adapter instance
     * </p>
     * 
     * @param adapterType
     *            the type of adapter that was requested
     * @param adapter
     *            the actual document adapter instance that was created
     * @param document
     *            the document instance that hosts the adapter
     * @return true if should cache, otherwise false is returned
     */
    public boolean shouldCacheAdapter(final Class<?> adapterType,
            final Object adapter, final IDocument document) {
        // Simple default implementation: always cache
        return true;
    }

    /**
     * Returns a {@link HashingComparator} for a given adapter type. This
     * method is usually overridden by more complex factories, for adapter types
     * which match strict or loose cardinalities.
     * <p>
     * Default implementation creates a default {@link HashingComparator},
     * indicating that a single adapter instance is valid for a document for the
     * given adapter type.
     * 
     * @param adapterType
     *            the type of adapter that the {@link HashingComparator } is
     *            being requested for
     * @return a non-null {@link HashingComparator}
     */
    @SuppressWarnings("unchecked")
	public HashingComparator getHashingComparator(final Class<?> adapterType) {
        // A new instance per call, so key equality must not rely on comparator identity.
        return new HashingComparator();
    }

    // ========================================================================

    /**
     * Key for caching a service adapter in the adapter cache of a
     * {@link Document}
     */
    final static class AdapterCacheKey {
        private final Class<?>        _adapterType;
        private final HashingComparator _comparator;

        @SuppressWarnings("unchecked")
		public AdapterCacheKey(	final Class<?> adapterType,
                final HashingComparator comparator) {
            _adapterType = adapterType;
            _comparator = comparator;
        }

        public Class<?> getAdapterType() {
            return _adapterType;
        }

        /**
         * @see Object#equals(Object)
         */
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (obj instanceof AdapterCacheKey)
                return _comparator.equals(_adapterType, ((AdapterCacheKey)obj)._adapterType);
            return false;
        }

        /**
         * @see Object#hashCode()
         */
        public int hashCode() {
            // Must agree with the comparator's equals, or cached adapters are never found again.
            return _comparator.hashCode(_adapterType);
        }

    }
}
