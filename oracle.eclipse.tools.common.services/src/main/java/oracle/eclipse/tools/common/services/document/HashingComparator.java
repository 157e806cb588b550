package oracle.eclipse.tools.common.services.document;

/**
 * The default hashing/equality comparator. This default implementation is a
 * basic implementation. Subclasses can be created to implement advanced
 * strategies for equality and hashing of object instances (provided
 * <b><i>both</i></b> equality and hashing are implemented).
 * <p>
 * This class was implemented with the intent to be used by
 * {@link DocumentServiceAdapterFactory#getHashingComparator(Class)} as a {@link java.util.Map}
 * key to associate adapter instances.
 * </p>
 * 
 * @see java.util.Map
 * @see DocumentServiceAdapterFactory#getHashingComparator(Class)
 * @see IDocument#getAdapter(Class) service adapter mechanism.
 */
public class HashingComparator {
    /**
     * By default, {@link HashingComparator} will be hashed based on the
     * {@link Class#hashCode()} of the input adapter type. Therefore, an adapter
     * instance for all clients that supports the same adapter class will be
     * considered the same (only one instance per document)
     * 
     * @param adapterType
     *            the adapter type of interest
     * @return a hash value for the passed adapterType
     */
    public int hashCode(final Class<?> adapterType) {
        // Subclasses overriding this must keep it consistent with equals, or map lookups in the
        // adapter cache break.
        return adapterType.hashCode();
    }

    /**
     * By default, <tt>obj</tt> is equal to <tt>obj2</tt> if they are the exact same instance.
     */
    @SuppressWarnings("unchecked" )
    public boolean equals(final Object obj, final Object obj2) {
        // Identity only; Class objects from different class loaders with the same name are treated
        // as different types.
        if (obj == obj2) {
            return true;
        }
        return false;
    }

}
