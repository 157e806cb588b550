package oracle.eclipse.tools.common.services.project.technology;

/**
 * Instances of this class provide identification information for a particular {@link ITechnologyExtension}
 * It provides all pertinent information for a consumer to understand how this technology extension is 
 * installed and discovered.
 * 
 * @noimplement
 * @see ITechnologyExtension
 * @hidden
 */
public interface ITechnologyExtensionIdentifier
{
    /**
     * Returns the technology's identity as it appears in a the technology listing
     *
     * @return {@link String}
     *
     */
    public String getId();
    
    /**
     * Returns the version of this technology extension
     * Version is used to match with a discovered tech ext identifier to perform actual 
     * discovery and product association instantiation. 
     * 
     * @return {@link String} the version string associated with this technology extension identifier
     */
    public String getVersion();
    
    /**
     * Returns the bundle symbolic name where the technology is located
     * @return {@link String}
     */
    public String getBundleId();

    /**
     * Return the implementation identifier used to instantiate this technology
     * @return {@link String} the code instantiation identifier that the tech ext must implement
     */
    public String getImplementationClassName();

    /**
     * Return the fully qualified classname for the discoverer for this particular technology
     * This class must implement {@code ITechnologyDiscoverer}
     * @return {@link String} the fully qualified classname for the discoverer
     */
    public String getDiscovererClassname();
    
    /**
     * Returns the display name of the technology extension.
     * @return {@link String} Tech Ext display name
     */
    public String getDisplayName();
    
    /**
     * Returns the human readable description of the technology.
     * 
     * @return {@link String} tech ext description
     */
    public String getDescription();
    
    /**
     *  Returns a measure of priority for this particular technology provider. 
     * @return an integer representing the priority
     */
    public int getPriority();
}
