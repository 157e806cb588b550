package oracle.eclipse.tools.common.services.project.technology;

/**
 * API interface used to describe the technology discovery provider for implementers of a 
 * {@link ITechnologyExtension}. Defaults are supplied for every provider with the
 * class {@code DefaultTechnologyDiscoverer}.
 *
 * @noextend
 * @see ITechnologyDiscoveryListener
 * @see ITechnologyDiscoveryEvent
 * @see ITechnologyDiscoveryProvider
 * @see ITechnologyExtension
 */
public interface ITechnologyDiscoverer 
{
    /**
     * checks if this discover is currently active and processing.
     * 
     * @return {@code true} if it is active/monitoring. {@code false} otherwise
     */
    public boolean isActive();
    
    /**
     * Starts discovery
     */
    public void start();
    
    /**
     * Stops discovery
     */
    public void stop();
    
    /**
     * Get the technology discovery provider associated with the discoverer which notifies listeners of project changes
     * @return {@link AbstractTechnologyDiscoveryProvider}
     */
    public AbstractTechnologyDiscoveryProvider getTechnologyDiscoveryProvider();
}
