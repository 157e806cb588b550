package oracle.eclipse.tools.common.services.project.technology;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.events.IProjectFacetActionEvent;

/**
 * Facet-based discoverer: a technology is active while one of the facets that the
 * TechnologyToFacetMap extension point maps it to is installed on the project. Once started, it
 * turns the facet installs, uninstalls and version changes of the project into ADDED, REMOVED and
 * VERSION_CHANGED events for the technologies mapped to that facet.
 * 
 * @hidden
 */
public class DefaultTechnologyDiscoverer extends AbstractTechnologyDiscoverer
{
    private final IFacetedProjectListener _facetListener = new IFacetedProjectListener()
    {
        public void handleEvent(IFacetedProjectEvent event)
        {
            // The cast relies on the listener being registered only for the three event types in
            // start().
            facetChanged((IProjectFacetActionEvent) event);
        }
    };
    
    /**
     * Read and written only inside the synchronized start and stop.
     */
    private boolean _started;
    
    public DefaultTechnologyDiscoverer(AbstractTechnologyDiscoveryProvider provider, ITechnologyExtensionIdentifier techId)
    {
        super(provider, techId);
    }
    
    public boolean isActive()
    {
        // A fresh facet map is built per call and nothing is cached here. A shared instance
        // answers for whichever technology id was set last.
        return createFacetMap().isActiveFacet(getTechnologyId());
    }
    
    /**
     * Registers the facet listener. The provider shares one instance among all technologies and
     * starts it once per technology, so only the first call registers.
     */
    public synchronized void start()
    {
        if(!_started)
        {
            FacetedProjectFramework.addListener(_facetListener, IFacetedProjectEvent.Type.POST_INSTALL,
                    IFacetedProjectEvent.Type.POST_UNINSTALL, IFacetedProjectEvent.Type.POST_VERSION_CHANGE);
            _started = true;
        }
    }
    
    public synchronized void stop()
    {
        FacetedProjectFramework.removeListener(_facetListener);
        // Unregisters without checking _started, so calling stop twice or before start is allowed.
        // A later start registers again.
        _started = false;
    }
    
    private IProject getEclipseProject()
    {
        return getTechnologyDiscoveryProvider().getProject().getEclipseProject();
    }
    
    private TechnologyToFacetMap createFacetMap()
    {
        return new TechnologyToFacetMap(getEclipseProject(), getTechnologyDiscoveryProvider());
    }
    
    private void facetChanged(IProjectFacetActionEvent event)
    {
        // the framework reports the facet changes of every project
        if(!event.getProject().getProject().equals(getEclipseProject()))
        {
            return;
        }
        TechnologyToFacetMap facetMap = createFacetMap();
        IProjectFacetVersion facetVersion = event.getProjectFacetVersion();
        // Covers every technology mapped to this facet version, not only getTechnologyId(). This
        // is how one shared instance serves all facet-based technologies.
        Set<ITechnologyExtensionIdentifier> techIds = facetMap.getTechnologyIdentifiers(facetVersion);
        if(event.getType() == IFacetedProjectEvent.Type.POST_VERSION_CHANGE)
        {
            // The old version is not reported: technologies of the other versions of this facet
            // that are no longer active are removed, unless the new version maps a technology of
            // the same id, which the VERSION_CHANGED below replaces.
            Set<String> newIds = new HashSet<String>();
            for(ITechnologyExtensionIdentifier techId : techIds)
            {
                newIds.add(techId.getId());
            }
            for(IProjectFacetVersion otherVersion : facetVersion.getProjectFacet().getVersions())
            {
                for(ITechnologyExtensionIdentifier techId : facetMap.getTechnologyIdentifiers(otherVersion))
                {
                    // Example: a facet with versions 1.0, 2.0 and 3.0 changes to 3.0. A technology
                    // mapped to 1.0 or 2.0 is removed when 3.0 maps no technology of its id and no
                    // other installed facet keeps it active.
                    if(!otherVersion.equals(facetVersion) && !newIds.contains(techId.getId()) && !facetMap.isActiveFacet(techId))
                    {
                        fireTechnologyDiscovery(ITechnologyDiscoveryEvent.Type.REMOVED, techId, event);
                    }
                }
            }
        }
        for(ITechnologyExtensionIdentifier techId : techIds)
        {
            // Only the three registered types arrive here, so the else branch is
            // POST_VERSION_CHANGE.
            if(event.getType() == IFacetedProjectEvent.Type.POST_INSTALL)
            {
                fireTechnologyDiscovery(ITechnologyDiscoveryEvent.Type.ADDED, techId, event);
            }
            else if(event.getType() == IFacetedProjectEvent.Type.POST_UNINSTALL)
            {
                // another installed facet may still keep the technology active
                if(!facetMap.isActiveFacet(techId))
                {
                    fireTechnologyDiscovery(ITechnologyDiscoveryEvent.Type.REMOVED, techId, event);
                }
            }
            else
            {
                // Fired for every technology of the new version, including one that was not active
                // before.
                fireTechnologyDiscovery(ITechnologyDiscoveryEvent.Type.VERSION_CHANGED, techId, event);
            }
        }
    }
}
