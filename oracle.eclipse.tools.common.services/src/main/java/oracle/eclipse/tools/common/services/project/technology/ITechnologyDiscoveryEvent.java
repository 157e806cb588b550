package oracle.eclipse.tools.common.services.project.technology;

/**
 * Information class representing the information content in an event related to the discovery 
 * of technologies. This information can aid a consumer of events by helping to gather
 * information on what changed such that an action can be taken immediately for performance related
 * concerns.
 * 
 * @noimplement
 * @see ITechnologyDiscoveryListener
 * @see ITechnologyDiscoverer
 * @hidden
 */
public interface ITechnologyDiscoveryEvent 
{
    /**
     * The provider keys add, remove and version-change handling off these values; UNKNOWN triggers
     * a rescan of all active descriptors that only adds missing extensions.
     */
    enum Type
    {
        /**
         * A technology was added to the known list of technologies for the specified product
         * and associations are reflected.
         */
        ADDED,
        
        /**
         *  A technology was removed from the known list of technologies for the specified
         *  product and associations are reflected.
         */
        REMOVED,
        
        /**
         * A technology was changed in version for a specified product.
         */
        VERSION_CHANGED,
        
        /**
         * An unknown event occurred, run full discovery
         */
        UNKNOWN
    }
    
    /**
     * Returns the {@link ITechnologyDiscoveryEvent.Type} type associated with this event
     * @return {@link ITechnologyDiscoveryEvent.Type}
     */
    public Type getType();
    
    /**
     * Returns the {@link ITechnologyExtensionIdentifier} of the technology impacted by this event
     * @return {@link ITechnologyExtensionIdentifier}
     */
    public ITechnologyExtensionIdentifier getTechnology();
    
    /**
     * Returns the {@link ITechnologyDiscoverer} of the technology discoverer associated with this event
     * @return {@link ITechnologyDiscoverer}
     */
    public ITechnologyDiscoverer getDiscoverer();

    /**
     * Returns the event which caused this event
     * @return {@link Object}
     */
    public Object getInitiatingEvent();
}
