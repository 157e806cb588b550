package oracle.eclipse.tools.common.services.document;

/**
 * Interface for objects which require a predictable dispose method for
 * releasing claimed resources.
 * <p>
 * Clients should note the that veracity of a call to {@link #dispose()}
 * should not be assumed and should ensure that any calls clean up any
 * internally cached state and be repeatably callable.
 * <p>
 * Conversely, implementors of this interface should make no assumptions
 * that the {@link #dispose()} method will even be called!
 */
public interface IDisposable {
    /**
     * Dispose and release resources held by this object. This method is not
     * guaranteed to ever be called.
     */
    public void dispose();
}
