/*
 * Immutable pair of a technology id and a version, usable as a hash key: equality and hash code
 * both depend on the two strings together.
 */
package oracle.eclipse.tools.common.services.project.technology;

/**
  * Immutable class to represent a unique technology instance using 
  * the identifier and version
  */
public final class Identifier
{
    private final String _id;
    private final String _version;

    /**
     * Caches the hash code; 0 means it has not been computed yet. The field is volatile so a value
     * computed on one thread is seen by others.
     */
    private volatile int hashCode = 0;

    public Identifier ( String id, String version )
    {
        _id = id;
        _version = version;
    }

    public String getId ( )
    {
        return _id;
    }

    public String getVersion ( )
    {
        return _version;
    }

    @Override
    public boolean equals ( Object o )
    {
        if ( o == this )
        {
            return true;
        }

        if ( !( o instanceof Identifier ) )
        {
            return false;
        }

        Identifier other = ( Identifier ) o;
        // Both ids and both versions must be non-null here, because they are dereferenced.
        if ( getId().equals ( other.getId() ) && getVersion ( ).equals ( other.getVersion ( ) ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode ( )
    {
        if ( hashCode == 0 )
        {
            // The hash is 13 * (13 * 135 + idHash) + versionHash; if that sum is 0, it is
            // recomputed on each call.
            int code = 135;
            code = 13 * code + _id.hashCode();
            code = 13 * code + _version.hashCode();
            hashCode = code;
        }
        return hashCode;
    }

    @Override
    public String toString ( )
    {
        // Produces text such as "ID: x[1.0]".
        StringBuilder buf = new StringBuilder ( "ID: " );
        buf.append ( _id );
        buf.append ( "[" ).append ( _version ).append ( "]" );
        return buf.toString();
    }

};
