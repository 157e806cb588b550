package oracle.eclipse.tools.common.services.project.technology;

/**
 * Listener interface for receiving notification of changes in {@link ITechnologyExtension}
 * Not necesarily the technologies installed.
 * 
 * @see ITechnologyDiscoveryEvent
 * @see ITechnologyDiscoveryProvider
 * @see ITechnologyDiscoverer
 * @noextend
 * @hidden
 */
public interface ITechnologyDiscoveryListener
{
    /**
     * 
     * Notification that {@link ITechnologyExtension} are changing.
     * <p>
     * At this time the installed technologies have not been impacted, but are about to be. It is a 
     * good moment for technologies to clean up any running threads or process monitoring tasks, 
     * or to prepare to clients pending change.
     *
     * @param event
     *
     */
    public void handleTechnologyDiscoveries(ITechnologyDiscoveryEvent event);
}
