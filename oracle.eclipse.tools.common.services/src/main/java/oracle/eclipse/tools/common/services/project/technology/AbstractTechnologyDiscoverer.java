package oracle.eclipse.tools.common.services.project.technology;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of the technology discoverers. A discoverer is bound to its provider and to the
 * technology it currently answers for, and reports changes to its
 * {@link ITechnologyDiscoveryListener}s. Subclasses named on the technology extension point need a
 * public constructor (AbstractTechnologyDiscoveryProvider, ITechnologyExtensionIdentifier).
 * 
 * @hidden
 */
public abstract class AbstractTechnologyDiscoverer implements ITechnologyDiscoverer
{
    private final AbstractTechnologyDiscoveryProvider _provider;
    
    /**
     * Copy-on-write, so a listener added while an event is being delivered does not disturb that
     * delivery. Each fire walks the list as it was when the loop began. Duplicates are not
     * filtered, so a listener added twice is told twice.
     */
    private final List<ITechnologyDiscoveryListener> _listeners = new CopyOnWriteArrayList<ITechnologyDiscoveryListener>();
    
    /**
     * Volatile, so a technology set by setTechnologyId on one thread is seen by isActive on
     * another.
     */
    private volatile ITechnologyExtensionIdentifier _techId;
    
    protected AbstractTechnologyDiscoverer(AbstractTechnologyDiscoveryProvider provider, ITechnologyExtensionIdentifier techId)
    {
        _provider = provider;
        _techId = techId;
    }
    
    /**
     * Sets the technology that {@link #isActive()} answers for.
     */
    public void setTechnologyId(ITechnologyExtensionIdentifier techId)
    {
        _techId = techId;
    }
    
    public ITechnologyExtensionIdentifier getTechnologyId()
    {
        return _techId;
    }
    
    public AbstractTechnologyDiscoveryProvider getTechnologyDiscoveryProvider()
    {
        return _provider;
    }
    
    public void addListener(ITechnologyDiscoveryListener listener)
    {
        _listeners.add(listener);
    }
    
    /**
     * Tells every listener that a technology was discovered, lost or changed.
     * 
     * @param type what happened to the technology
     * @param techId the technology concerned
     * @param initiatingEvent the event that revealed the change
     */
    protected void fireTechnologyDiscovery(final ITechnologyDiscoveryEvent.Type type, final ITechnologyExtensionIdentifier techId, final Object initiatingEvent)
    {
        // The event holds the arguments, not getTechnologyId(), so it keeps reporting the techId
        // it was fired with even after the discoverer is retargeted.
        ITechnologyDiscoveryEvent event = new ITechnologyDiscoveryEvent()
        {
            public Type getType()
            {
                return type;
            }
            
            public ITechnologyExtensionIdentifier getTechnology()
            {
                return techId;
            }
            
            public ITechnologyDiscoverer getDiscoverer()
            {
                return AbstractTechnologyDiscoverer.this;
            }
            
            public Object getInitiatingEvent()
            {
                return initiatingEvent;
            }
        };
        // An exception thrown by a listener propagates out of this loop, and the remaining
        // listeners are not told.
        for(ITechnologyDiscoveryListener listener : _listeners)
        {
            listener.handleTechnologyDiscoveries(event);
        }
    }
}
