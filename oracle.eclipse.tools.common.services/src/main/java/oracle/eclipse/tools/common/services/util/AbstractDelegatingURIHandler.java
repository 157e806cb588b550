package oracle.eclipse.tools.common.services.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIHandler;
import org.eclipse.emf.ecore.resource.impl.URIHandlerImpl;

/**
 * An abstract implementation of URIHandler that delegates its functional operations to a
 * delegate {@link URIHandler} implementation.
 */
public abstract class AbstractDelegatingURIHandler extends URIHandlerImpl
{
    // the delegate
    private final URIHandler _delegate;
    
    // URIUtil
    private final URIUtil _uriUtil;
    
    /**
     * Create a new AbstractDelegatingURIHandler with the supplied delegate.
     * 
     * @param delegate the URIHandler delegate, assumed not null
     * @param uriUtil  URIUtil, assumed not null
     */
    public AbstractDelegatingURIHandler( final URIHandler delegate, final URIUtil uriUtil )
    {
        // Neither argument is checked here; a null delegate only fails later, with a
        // NullPointerException on the first forwarded call.
        _uriUtil = uriUtil;
        _delegate = delegate;
    }
    
    /**
     * Return true if the supplied URI is one that the receiver can handle.
     * 
     * @param uri the URI, can be anything, not null
     * @return true if the supplied URI is one that the receiver can handle
     */
    public abstract boolean canHandle( final URI uri );
    
    /**
     * Convert an incoming URI to the "delegate" type URI. Subclasses will generally be able to
     * implement this by extracting a "path" from the supplied URI, and then using it to create a
     * new URI that uses the same delegate URI type.
     * 
     * @param inputUri a URI of whatever type the subclass uses, assumed not null, 
     *                  and for which canHandle would return true.
     * @return a URI that has been converted to the delegate's URI type
     * @see {@link #canHandle(URI)}
     * @see {@link URIUtil}
     */
    protected abstract URI convertToDelegateType( final URI inputUri );
    
    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#createOutputStream(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public OutputStream createOutputStream( final URI uri, Map<?, ?> options ) throws IOException
    {
        // The URI is checked before conversion, because conversion of a URI this handler cannot
        // handle has no defined result.
        assertInputType( uri );
        return _delegate.createOutputStream( convertToDelegateType( uri ), ensureNotNull( options ));
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#createInputStream(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public InputStream createInputStream( final URI uri, Map<?, ?> options ) throws IOException
    {
        assertInputType( uri );
        return _delegate.createInputStream( convertToDelegateType( uri ), ensureNotNull( options ));
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#delete(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public void delete( final URI uri, Map<?, ?> options ) throws IOException
    {
        assertInputType( uri );
        _delegate.delete( convertToDelegateType( uri ), ensureNotNull( options ));
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#exists(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public boolean exists( final URI uri, Map<?, ?> options )
    {
        assertInputType( uri );
        return _delegate.exists( convertToDelegateType( uri ), ensureNotNull( options ));
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#contentDescription(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public Map<String, ?> contentDescription( final URI uri, Map<?, ?> options ) throws IOException
    {
        assertInputType( uri );
        return _delegate.contentDescription( convertToDelegateType( uri ), ensureNotNull( options ));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#getAttributes(org.eclipse.emf.common.util.URI, java.util.Map)
     */
    @Override
    public Map<String, ?> getAttributes( final URI uri, Map<?, ?> options )
    {
        assertInputType( uri );
        return _delegate.getAttributes( convertToDelegateType( uri ), ensureNotNull( options ));
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.resource.impl.URIHandlerImpl#setAttributes(org.eclipse.emf.common.util.URI, java.util.Map, java.util.Map)
     */
    @Override
    public void setAttributes( final URI uri, final Map<String, ?> attributes, Map<?, ?> options ) throws IOException
    {
        assertInputType( uri );
        _delegate.setAttributes( convertToDelegateType( uri ), attributes, ensureNotNull( options ));
    }
    
    /**
     * Delegates receive a fresh empty map instead of null, so they can read options without their
     * own null check. A new map is made on each call, so a delegate that writes into it never
     * changes what another call sees.
     */
    private Map<?,?> ensureNotNull( final Map<?,?> options )
    {
        if ( options == null )
        {
            return new HashMap<Object, Object>();
        }
        return options;
    }
    
    /**
     * Every public operation calls this before converting, so convertToDelegateType only ever sees
     * URIs for which canHandle is true. A rejected URI raises an AssertionError, which is an Error
     * rather than an IOException, so callers catching IOException will not catch it.
     */
    protected void assertInputType( final URI uri )
    {
        if ( ! canHandle( uri ))
        {
            throw new AssertionError();
        }
    }
    
    /**
     * Subclasses use this to pull a path out of an incoming URI when building the delegate URI.
     */
    protected final URIUtil getUriUtil()
    {
        return _uriUtil;
    }
}
