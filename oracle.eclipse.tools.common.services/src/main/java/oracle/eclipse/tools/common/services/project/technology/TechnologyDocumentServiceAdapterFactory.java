package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.document.HashingComparator;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentService;

/**
 * Technology document Service adapter factories are used by the platform to compute the <IDocumentService> 
 * instances
 * A class of this type provides special services customized to a given technology for a particular
 * document under request.
 * 
 * @see ITechnologyExtension#getDocumentService(Class, IDocument)
 * @see IDocumentService
 */
public abstract class TechnologyDocumentServiceAdapterFactory
{
    /**
     * Creates an adapter for document documentService. This method indicates the intent to create an adapter.
     * If this adapter should be cached, then the resulting {@code IDocumentService} should be cached. Caching will occur by default unless the 
     * invocation to ({@link TechnologyDocumentServiceAdapterFactory#shouldCacheAdapter(Class, Object, IDocument)}) returns {@code false}
     * 
     * @param adapterType the type of document requested. This will be attributed by the provider of an ITechnologyExtension which requested it.
     * 
     * @param document the document for which an adapter is requested.
     * 
     * @return {@link IDocumentService} the newly created adapter, wrapped.
     */
    public final IDocumentService createAdapter(final Class<? extends IDocumentService> adapterType, final IDocument document)
    {
        // Final, so subclasses can change only doCreateAdapter; caching decisions are left to
        // callers via shouldCacheAdapter and getHashingComparator.
        return doCreateAdapter(adapterType, document);
    }
    
    /**
     * Create and return the actual {@link IDocumentService}. This method must be used by implementers to return the service
     * object requested by clients.
     * 
     * @param adapterType the document service requested 
     * @param document the IDocument to which this services should be applied
     * @return {@code IDocumentService} the constructed service
     */
    protected abstract IDocumentService doCreateAdapter(final Class<? extends IDocumentService> adapterType, final IDocument document);

    /**
     * Determines whether or not the service requested for a given document and object type should be cached or not. By default, services
     * are cached upon creation. 
     * 
     * @param adapterType the document service requested
     * @param adapter the object which was created by a call to {@link #createAdapter(Class, IDocument)}
     * @param document the IDocument to which this services was applied
     * @return {@code true} if this adapter/document combination should be cached.
     */
    public boolean shouldCacheAdapter(final Class<? extends IDocumentService> adapterType, final Object adapter, final IDocument document)
    {
        return true;
    }
    
    /**
     * Provides a hashing comparator for the cache to gain a set of information about a particular document service class
     * @param  adapterType the document service requested
     * @return {@link HashingComparator} used to determine how a document service should be stored or retrieved from the cache
     */
    public HashingComparator getHashingComparator(final Class<? extends IDocumentService> adapterType)
    {
       // A new comparator on every call; subclasses override this to change how adapter types are
       // matched in the cache.
       return new HashingComparator();
    } 
    
    /**
     * Simple POJO AdapterCacheKey class used to cache many adapters by an adapter type and document instance.
     */
    static final class AdapterCacheKey
    {
        /**
         * Cache key made from an adapter type and a document, with the type compared through the
         * supplied comparator rather than Class.equals.
         */
        private final Class<? extends IDocumentService> _adapterType;
        private final HashingComparator _comparator;
        private final IDocument _doc;
        
        public AdapterCacheKey(Class<? extends IDocumentService> adapterType, IDocument doc, HashingComparator comparator)
        {
            _adapterType = adapterType;
            _doc = doc;
            _comparator = comparator;
        }

        public Class<? extends IDocumentService> getAdapterType()
        {
            return _adapterType;
        }

        public IDocument getDocument()
        {
            return _doc;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            
            if (obj instanceof AdapterCacheKey)
            {
                // Only this key's comparator is consulted, so two keys built with different
                // comparators may compare unequal one way and equal the other.
                if(_comparator.equals(_adapterType, ((AdapterCacheKey)obj)._adapterType) && this.getDocument().equals(((AdapterCacheKey)obj).getDocument()))
                {
                    return true;
                }
                return false;
            }
            
            return false;
        }

        @Override
        public int hashCode()
        {
            // Must agree with equals: the comparator's hash for the type plus 7 times the document
            // hash. Example: type hash 10 and document hash 3 give 31. A null document throws
            // here.
            return _comparator.hashCode(_adapterType) + 7*_doc.hashCode(); 
        }
    }
}
