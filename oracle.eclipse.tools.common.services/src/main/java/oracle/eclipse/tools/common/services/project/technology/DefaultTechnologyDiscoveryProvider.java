/*
 * Keeps one extension per technology id for a project: it starts discovery, builds the extensions
 * for descriptors whose discoverers report active, and then keeps them current from discovery
 * events. The constructor starts every descriptor's discoverer. getActiveTechnologies restarts
 * discovery after close, fills the map when it is empty, and returns a copy.
 * internalHandleTechnologiesModified adds, closes or replaces entries by event type. close closes
 * and clears every extension, stops the shared default discoverer and marks the provider stopped.
 * Every write to the map happens while holding the map's own lock.
 */
package oracle.eclipse.tools.common.services.project.technology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.project.Project;

/**
 * @hidden
 */
public class DefaultTechnologyDiscoveryProvider extends AbstractTechnologyDiscoveryProvider
{
    /**
     * Constant false, so debugPrint prints nothing.
     */
    private static final boolean DEBUG = false;
    
    /**
     * Set true by close and false at the end of startDiscovery; getActiveTechnologies reads it to
     * decide whether to restart discovery.
     */
    private boolean                                _stopped;
    
    /**
     * A single discoverer is reused for every technology id that asks for a default one; it is
     * created on the first request.
     */
    private DefaultTechnologyDiscoverer            _defaultDiscoverer;
    
    /**
     * Keyed by the identifier's id string only, not its version, so there is at most one extension
     * per id; null values are skipped wherever the map is read.
     */
    private final Map<String, ITechnologyExtension> _activeTechExtsMap = new HashMap<String, ITechnologyExtension>();
    
    /**
     *  Construct the active technology discovery provider. This will start up the listeners and
     *  make the provider available to callbacks immediately
     *  
     * @param project
     *            the Eclipse project representation of the technology provider
     */
    public DefaultTechnologyDiscoveryProvider(Project project)
    {
        // Must run before startDiscovery, which reads getProject() and _techDescriptors from the
        // superclass.
        super(project);    
        
        // startup the discovery service
        startDiscovery();
    }
    
    private void debugPrint(String output) 
    {
        if(DEBUG)
        {
            System.out.println(output);
        }
    }
    
    private void startDiscovery()
    {
        // Descriptors must exist before the loop below iterates their keys.
        if(_techDescriptors == null)
        {
            // reinitialize the descriptors if they are missing
            init();
        }
        
        // start every discoverer of the known descriptors
        debugPrint("startDiscovery: " + getProject().getEclipseProject().getName() + ": started");
        for(ITechnologyExtensionIdentifier id : _techDescriptors.keySet())
        {
            ITechnologyDescriptor td = _techDescriptors.get(id);
            td.getDiscovererInstance().start();
        }
        debugPrint("startDiscovery: " + getProject().getEclipseProject().getName() + ": ended");
        // Cleared only after every discoverer has started, so an exception from start leaves the
        // flag unchanged.
        _stopped = false;
    }
    
    @Override
    public Set<ITechnologyExtension> getActiveTechnologies() 
    {
        // After close, the first query restarts the discoverers before reading any state.
        if(_stopped)
        {
            startDiscovery();
        }
        
        // A non-empty map is returned as it is, because events keep it current; if no technology
        // is active, the map stays empty and this scan runs again on every call.
        if(_activeTechExtsMap.isEmpty())
        {
            Set<ITechnologyDescriptor> activeTechnologyDescriptors = getActiveTechnologyDescriptors();
            // Built outside the lock and merged afterwards, so createTechExt runs without holding
            // _activeTechExtsMap; an extension that a concurrent ADDED event created for the same
            // id is kept, and the one built here is closed.
            Map<String, ITechnologyExtension> techExts = new HashMap<String, ITechnologyExtension>(activeTechnologyDescriptors.size());
            for(ITechnologyDescriptor td : activeTechnologyDescriptors)
            {
                ITechnologyExtension te = createTechExt(td);
                // Keyed by id, so two active descriptors with the same id but different versions
                // produce one entry, and the one iterated later overwrites the earlier.
                techExts.put(td.getTechnologyIdentifier().getId(), te);
            }
            synchronized(_activeTechExtsMap)
            {
                for(Map.Entry<String, ITechnologyExtension> entry : techExts.entrySet())
                {
                    if(_activeTechExtsMap.putIfAbsent(entry.getKey(), entry.getValue()) != null && entry.getValue() != null)
                    {
                        ((AbstractTechnologyExtension)entry.getValue()).close();
                    }
                }
            }
        }
        // Returns a fresh set, copied under the lock, so callers never hold a view of the live map.
        synchronized(_activeTechExtsMap)
        {
            // The copy drops null extensions.
            return getTechExtensions(_activeTechExtsMap);
        }
    }
    
    /**
     * Collects each descriptor whose discoverer is active at the time of the call; the returned
     * HashSet has no fixed order.
     */
    private Set<ITechnologyDescriptor> getActiveTechnologyDescriptors()
    {
        Set<ITechnologyDescriptor> active = new HashSet<ITechnologyDescriptor>();
        for(ITechnologyExtensionIdentifier id : _techDescriptors.keySet())
        {
            ITechnologyDescriptor td = _techDescriptors.get(id);
            if(td.getDiscovererInstance().isActive())
            {
                debugPrint("getActiveTechnologyDescriptors (discovered) : " + getProject().getEclipseProject().getName() + ": " + td.getTechnologyIdentifier());
                active.add(td);
            }
        }

        debugPrint("getActiveTechnologyDescriptors: " + getProject().getEclipseProject().getName() + ": ended");
        return active;
    }

    @Override
    protected void internalHandleTechnologiesModified(final ITechnologyDiscoveryEvent event) 
    {
        synchronized(_activeTechExtsMap)
        {
            // The event's identifier selects the descriptor; an unknown identifier gives null, so
            // only the UNKNOWN branch can still run.
            ITechnologyDescriptor td = _techDescriptors.get(event.getTechnology());
            if(td != null && event.getType().equals(ITechnologyDiscoveryEvent.Type.ADDED))
            {
                // only create an instance if none is present yet
                if(!_activeTechExtsMap.containsKey(td.getTechnologyIdentifier().getId()))
                {
                    _activeTechExtsMap.put(td.getTechnologyIdentifier().getId(), createTechExt(td));
                }
            }
            else if (td != null && event.getType().equals(ITechnologyDiscoveryEvent.Type.REMOVED))
            {
                // The extension is closed before its entry is removed.
                ITechnologyExtension te = _activeTechExtsMap.get(td.getTechnologyIdentifier().getId());
                if(te != null)
                {
                    ((AbstractTechnologyExtension)te).close();
                }
                // Runs even when te is null, which also drops an entry that holds a null value.
                _activeTechExtsMap.remove(td.getTechnologyIdentifier().getId());
            }
            else if (td != null && event.getType().equals(ITechnologyDiscoveryEvent.Type.VERSION_CHANGED))
            {
                ITechnologyExtension te = _activeTechExtsMap.get(td.getTechnologyIdentifier().getId());
                if(te != null)
                {
                    ((AbstractTechnologyExtension)te).close();
                }
                _activeTechExtsMap.remove(td.getTechnologyIdentifier().getId());
                // For a version change, the old extension is closed and a new one is built from
                // the same descriptor under the same id.
                _activeTechExtsMap.put(td.getTechnologyIdentifier().getId(), createTechExt(td));
            }
            else if (event.getType().equals(ITechnologyDiscoveryEvent.Type.UNKNOWN))
            {
                // it could be anything here. start up whatever we find
                for(ITechnologyDescriptor techDescriptor: getActiveTechnologyDescriptors())
                {
                    // use the technology id as key for comparison
                    String id = techDescriptor.getTechnologyIdentifier().getId();
                    // Only ids that are missing are added; existing extensions are kept, and
                    // extensions of technologies that are no longer active are not removed here.
                    if(!_activeTechExtsMap.containsKey(id))
                    {
                        _activeTechExtsMap.put(id, createTechExt(techDescriptor));
                    }
                }
            }
        }
    }

    @Override
    protected DefaultTechnologyDiscoverer getDefaultTechnologyDiscoverer(
            ITechnologyExtensionIdentifier techId) 
    {
        // The first call creates the discoverer and registers this provider as its listener; later
        // calls only retarget it. For example, a request for id A and then for id B returns the
        // same object, which now carries B.
        if(_defaultDiscoverer == null)
        {
            _defaultDiscoverer = new DefaultTechnologyDiscoverer(this, techId);
            _defaultDiscoverer.addListener(this);
        }
        else
        {
            _defaultDiscoverer.setTechnologyId(techId);
        }
        return _defaultDiscoverer;
    }
    
    /**
     * Builds a new set from the map's values without null entries, so callers never hold the live
     * map.
     */
    private static Set<ITechnologyExtension> getTechExtensions(Map<String, ITechnologyExtension> techExts) 
    {
        Set<ITechnologyExtension> ret = new HashSet<ITechnologyExtension>();
        for(ITechnologyExtension te : techExts.values())
        {
            if(te != null)
            {
                ret.add(te);
            }
        }
        return ret;
    }
    
    @Override
    protected void close() 
    {
        // The superclass closes first, and then this provider's own extensions are closed.
        super.close();
        if(_activeTechExtsMap != null)
        {
            synchronized(_activeTechExtsMap)
            {
                // Extensions are closed before they are dropped.
                for(ITechnologyExtension te : _activeTechExtsMap.values())
                {
                    if(te != null)
                    {
                        ((AbstractTechnologyExtension)te).close();
                    }
                }
                _activeTechExtsMap.clear();
            }
        }
        if(_defaultDiscoverer != null)
        {
            // Only the shared default discoverer is stopped here, and only if it was ever created.
            _defaultDiscoverer.stop();
        }
        // The next getActiveTechnologies call will see this flag and call startDiscovery.
        _stopped = true;
    }
}
