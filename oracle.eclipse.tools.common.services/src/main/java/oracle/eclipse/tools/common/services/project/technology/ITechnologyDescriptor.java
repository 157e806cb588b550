package oracle.eclipse.tools.common.services.project.technology;

/**
 * This interface descriptor providing pertinent information for a {@link ITechnologyExtension}
 * Simple container for {@link ITechnologyExtensionIdentifier} and {@link ITechnologyDiscoverer}
 * 
 * @noimplement
 * @hidden
 */
public interface ITechnologyDescriptor 
{
    /**
     * Returns an identifying technology extension identifier of this tech ext
     * 
     * @return {@link ITechnologyExtensionIdentifier} the technology identifier
     */
    public ITechnologyExtensionIdentifier getTechnologyIdentifier();
    
    /**
     * Returns the discoverer instance associated with this descriptor
     * @return {@link ITechnologyDiscoverer}
     */
    public ITechnologyDiscoverer getDiscovererInstance();
    
}
