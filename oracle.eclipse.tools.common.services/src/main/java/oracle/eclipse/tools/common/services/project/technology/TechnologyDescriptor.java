/*
 * Pairs a technology identifier with its discoverer. Each call to getDiscovererInstance first
 * points the discoverer at this descriptor's identifier, so a discoverer shared by several
 * descriptors carries the id of the descriptor that last returned it. Equality compares both
 * parts; the hash code is computed once from the two fields and cached.
 */
package oracle.eclipse.tools.common.services.project.technology;

/**
 * Descriptor class which wraps the technology extension identifier and its discoverer
 * Simple container for {@link ITechnologyExtensionIdentifier} and {@link ITechnologyDiscoverer}
 * 
 * @hidden
 */
public final class TechnologyDescriptor implements ITechnologyDescriptor
{
    private final ITechnologyExtensionIdentifier _techId;
    private final ITechnologyDiscoverer          _discoverer;

    
    private volatile int hashCode = 0;
    
    public TechnologyDescriptor ( ITechnologyExtensionIdentifier techId, ITechnologyDiscoverer discoverer )
    {
        _techId = techId;
        _discoverer = discoverer;
    }

    @Override
    public ITechnologyDiscoverer getDiscovererInstance ( )
    {
        ((AbstractTechnologyDiscoverer)_discoverer).setTechnologyId(_techId);
        // Returned only after setTechnologyId; the cast requires the discoverer to be an
        // AbstractTechnologyDiscoverer.
        return _discoverer;
    }

    @Override
    public ITechnologyExtensionIdentifier getTechnologyIdentifier ( )
    {
        return _techId;
    }

    @Override
    public boolean equals ( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof ITechnologyDescriptor ) )
        {
            return false;
        }

        ITechnologyDescriptor other = ( ITechnologyDescriptor ) obj;
        // Calls getDiscovererInstance on both descriptors, so comparing them also resets each
        // discoverer's technology id.
        if ( getTechnologyIdentifier().equals ( other.getTechnologyIdentifier() ) && getDiscovererInstance().equals ( other.getDiscovererInstance() ) )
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
            int code = 37;
            // Uses the fields directly rather than the getter, so hashing leaves the discoverer
            // untouched.
            code = 23 * code + _techId.hashCode();
            code = 23 * code + _discoverer.hashCode();
            hashCode = code;
        }
        return hashCode;
    }

    @Override
    public String toString ( )
    {
        // Produces "TechnologyDescriptor: " followed by the id and the version in brackets.
        StringBuilder buf = new StringBuilder ( "TechnologyDescriptor: " ).append( _techId.getId() );
        buf.append ( "[" ).append( _techId.getVersion() ).append ( "]" );
        return buf.toString();
    }
    
}
