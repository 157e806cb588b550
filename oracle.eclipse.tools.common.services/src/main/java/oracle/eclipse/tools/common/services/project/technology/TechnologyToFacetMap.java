package oracle.eclipse.tools.common.services.project.technology;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Assists in mapping technologies to their expected facets. The map is loaded
 * from the extension point {@value TechnologyToFacetMap#TECH_FACET_MAP_EXT_PT}.
 */
public final class TechnologyToFacetMap {
    
    private static final boolean DEBUG = false;

    /**
     * Extension point read by buildMaps; each contribution must hold at least one technology child
     * and one facet child.
     */
    private static final String TECH_FACET_MAP_EXT_PT = "oracle.eclipse.tools.common.services.TechnologyToFacetMap"; //$NON-NLS-1$
    
    /**
     * Both maps are built once in the constructor and wrapped unmodifiable; extensions added to
     * the registry later are not seen by this instance.
     */
    private Map<Identifier, Set<Identifier>> _techToFacetMap;
    private Map<Identifier, Set<Identifier>> _facetToTechMap;

    private final IProject _project;
    private final AbstractTechnologyDiscoveryProvider _discProvider;

    /**
     * The maps are loaded from the extension registry here, so each instance costs a registry
     * scan.
     */
    public TechnologyToFacetMap(IProject project,
            AbstractTechnologyDiscoveryProvider discProvider) {
        _project = project;
        _discProvider = discProvider;
        buildMaps();
    }

    /**
     * Determines whether any of the facets corresponding to the given
     * technology are active.
     * 
     * @param techId
     * @return true if any facet of <code>techId</code> is on the project
     */
    public boolean isActiveFacet(ITechnologyExtensionIdentifier techId) {
        boolean isActive = false;

        // Lookup uses id and version together, so a technology registered under another version
        // finds no facets.
        Identifier techIdent = createTechnologyIdentifier(techId);

        Set<Identifier> facetIdentifiers =  _techToFacetMap.get(techIdent);

        if (facetIdentifiers != null) {
            for (Identifier facetId : facetIdentifiers) {
                try {
                    // A non-faceted project only triggers debug output; hasProjectFacet is still
                    // asked and decides the result.
                    boolean isFaceted = FacetedProjectFramework
                            .isFacetedProject(_project);
                    if (!isFaceted) {
                        debugPrint(String
                                .format("Project %s is not a faceted project for facet check %s", //$NON-NLS-1$
                                        _project.getName(), facetId));
                    }

                    if (FacetedProjectFramework.hasProjectFacet(_project,facetId.getId(), facetId.getVersion())) {
                        isActive = true;
                        break;
                    }

                    if (!isFaceted) {
                        debugPrint(String.format(
                                "Facet %s not found on project %s%n",facetId, //$NON-NLS-1$
                                 _project.getName()));
                    }
                } catch (CoreException e) {
                    LoggingService.logException(
                            Activator.getDefault(), e);
                }
            }
        }

        // False when the technology has no mapping or none of its facets is on the project.
        return isActive;
    }

    private static void debugPrint(String msg) {
        if (DEBUG) {
            System.out.println(msg);   
        }
    }

    /**
     * Obtains the set of facets for the given technology
     * 
     * @param techId
     *            the identifier of the technology
     * @return the set of facets associated with this technology
     */
    public Set<IProjectFacetVersion> getExpectedFacets(
            ITechnologyExtensionIdentifier techId) {
        // Empty when the technology has no mapping; callers get an unmodifiable set either way.
        Set<IProjectFacetVersion> expectedFacets = new HashSet<>();

        Identifier techIdent = createTechnologyIdentifier(techId);

        if (techIdent != null) {
            Set<Identifier> facetIdent = _techToFacetMap.get(techIdent);
            if (facetIdent != null) {
                for (Identifier id : facetIdent) {
                    // Assumes every mapped facet id and version is known to ProjectFacetsManager.
                    IProjectFacet projectFacet = ProjectFacetsManager
                            .getProjectFacet(id.getId());
                    IProjectFacetVersion facetVersion = projectFacet
                            .getVersion(id.getVersion());
                    expectedFacets.add(facetVersion);
                }
            }
        }
        return Collections.unmodifiableSet(expectedFacets);
    }

    private final Identifier createTechnologyIdentifier(
            ITechnologyExtensionIdentifier technologyId) {
        return new Identifier(technologyId.getId(), technologyId.getVersion());
    }

    /**
     * Build the forward and reverse maps based on the extension point.
     */
    private void buildMaps() {

        // Filled locally and published at the end, so the fields never expose a half-built map.
        Map<Identifier, Set<Identifier>> techToFacetMap = new HashMap<>();
        Map<Identifier, Set<Identifier>> facetToTechMap = new HashMap<>();

        IConfigurationElement[] elems = getConfigElements();

        for (IConfigurationElement elem : elems) {
            // Only the first technology and first facet child of each element are read; extra
            // children are ignored.
            IConfigurationElement tech = elem.getChildren("technology")[0]; //$NON-NLS-1$
            Identifier ti = new Identifier(tech.getAttribute("id"), //$NON-NLS-1$
                    tech.getAttribute("version")); //$NON-NLS-1$
            IConfigurationElement facet = elem.getChildren("facet")[0]; //$NON-NLS-1$
            Identifier fi = new Identifier(facet.getAttribute("id"), //$NON-NLS-1$
                    facet.getAttribute("version")); //$NON-NLS-1$

            // Entries go into both directions so facet-to-technology lookups match the
            // technology-to-facet ones.
            addToMap(techToFacetMap, ti, fi);
            addToMap(facetToTechMap, fi, ti);
        }

        _techToFacetMap = Collections.unmodifiableMap(techToFacetMap);
        _facetToTechMap = Collections.unmodifiableMap(facetToTechMap);
    }

    /**
     * Maps a registry identifier back to a discovered technology by exact id and version; null if
     * that technology was not discovered.
     */
    private ITechnologyExtensionIdentifier getTechIdent(Identifier ti) {
        Set<ITechnologyExtensionIdentifier> discoveredTech = _discProvider
                .getAllTechnologyProviderExtensions();
        for (ITechnologyExtensionIdentifier id : discoveredTech) {
            if (id.getId().equals(ti.getId())
                    && (id.getVersion().equals(ti.getVersion()))) {
                return id;
            }
        }

        return null;
    }

    /**
     * Creates the value set on first use of a key; duplicate pairs collapse because the values are
     * a set.
     */
    private void addToMap(Map<Identifier, Set<Identifier>> map, Identifier key,
            Identifier ident) {
        Set<Identifier> idSet = map.get(key);
        if (idSet == null) {
            idSet = new HashSet<>();
            map.put(key, idSet);
        }
        idSet.add(ident);
    }

    /**
     * Obtain the currently registered configuration elements for the extension
     * point
     * 
     * @return the configuration elements
     */
    private IConfigurationElement[] getConfigElements() {
        return Platform.getExtensionRegistry()
                .getConfigurationElementsFor(TECH_FACET_MAP_EXT_PT);

    }

    /**
     * Mapped technologies that the discovery provider does not report are dropped, so the result
     * can be smaller than the mapping.
     */
    Set<ITechnologyExtensionIdentifier> getTechnologyIdentifiers(
            IProjectFacetVersion projectFacetVersion) {
        // The key is built from facet id and version string, matching the attributes read in
        // buildMaps.
        Set<Identifier> ids = _facetToTechMap.get(new Identifier(
                projectFacetVersion.getProjectFacet().getId(),
                projectFacetVersion.getVersionString()));
        Set<ITechnologyExtensionIdentifier> tids = new HashSet<>();
        if (ids != null) {
            for (Identifier id : ids) {
                ITechnologyExtensionIdentifier tid = getTechIdent(id);
                if (tid != null) {
                    tids.add(tid);
                }
            }
        }
        // Returned set is mutable and new on each call; empty when nothing matches.
        return tids;
    }

    /**
     * Obtain this Technology id for the first matching Facet (based upon its
     * ID, not version). It is possible that more than one technology could map
     * to this facet and only the first encountered will be returned.
     * 
     * @param version
     * @param techIdentifier
     *            the string for the tech id to match against
     * @return the first matching tech ident, or <code>null</code>if none.
     */
    public ITechnologyExtensionIdentifier getTechnologyIDForFacet(
            IProjectFacetVersion version, String techIdentifier) {
        // Technology version is ignored here; set iteration order decides which match comes back
        // when several share the id.
        Set<ITechnologyExtensionIdentifier> ids = getTechnologyIdentifiers(version);
        if (ids.size() > 0) {
            // return first match - we don't care about version
            for (ITechnologyExtensionIdentifier id : ids) {
                if (id.getId().equals(techIdentifier)) {
                    return id;
                }
            }
        }
        return null;
    }
}
