package oracle.eclipse.tools.common.services.confvalidation;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.util.AbstractFacetResolver;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.framework.Version;

/**
 * A context object for validation extensions
 */
public class ValidationContext
{
    private final IResource _res;
    private final AbstractFacetResolver _facetResolver;
    
    /**
     * @param res the resource to be configuration validated, may not be null.
     */
    public ValidationContext(final IResource res)
    {
        this(res, new AbstractFacetResolver.DefaultFacetResolver());
    }
    
    /**
     * @param res the resource to be validated
     * @param facetResolver facet resolver for this context
     */
    public ValidationContext(final IResource res, final AbstractFacetResolver facetResolver)
    {
        _res = res;
        _facetResolver = facetResolver;
    }

    /**
     * Get the resource for this validation context
     * @return IResource
     */
    public IResource getResource()
    {
        return _res;
    }
    
    /**
     * @return a Set of installed facets, never null (but may be empty)
     */
    public Set<IProjectFacetVersion> getInstalledFacets() {
        // A null resource throws here, because the resource is dereferenced directly.
        final IProject project = getResource().getProject();
        try
        {
            return _facetResolver.getInstalledFacets(project);
        }
        catch (CoreException e)
        {
            Activator.log("Getting installed facets", e);
            // A resolver failure is logged and treated as no facets installed.
            return Collections.emptySet();
        }
    }
    
    /**
     * Check if the given facets are installed in the given project. Note that "installed" in this case
     * means the same facet id with an equal version.
     * 
     * @param expectedFacets a Set of facet/version to be checked for
     * @return true if all the expectedFacet facets are present on the project, but may include additional
     * facets. If there are no facets installed, then this method returns false.
     */
    public boolean areFacetsInstalled(final Set<IProjectFacetVersion> expectedFacets)
    {
        final Set<IProjectFacetVersion> installedFacets = getInstalledFacets();
        // With no facets installed, the result is false even for an empty expected set. With
        // facets installed, an empty expected set gives true.
        if (installedFacets.isEmpty())
        {
            return false;
        }

        for (final IProjectFacetVersion expected : expectedFacets)
        {
            final IProjectFacet expectedProjFacet = expected.getProjectFacet();
            boolean wasFound = false;
            for (final IProjectFacetVersion installedFacet : installedFacets)
            {
                if (installedFacet.getProjectFacet().getId().equals(
                        expectedProjFacet.getId()) 
                        && compareTo(expected.getVersionString(), installedFacet) == 0)
                {
                    wasFound = true;
                    break;
                }
            }
            if (!wasFound)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the given {@link IProjectFacet} with the given minVersion is installed on this
     * project. This check looks for any version >= minVersion.
     * 
     * @param id
     *            the Eclipse IProjectFacet id
     * @param minVersion
     *            the Eclipse IProjectFacetVersion version to check for
     * @return true iff the facet is installed
     */
    public boolean isMinimumFacetInstalled(final String id, final String minVersion)
    {
        for (final IProjectFacetVersion version : getInstalledFacets())
        {
            if (id.equals(version.getProjectFacet().getId()) 
                    && compareTo(minVersion, version) <= 0)
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * @param minTechExtensionId extension id to check for.
     * @param minVersionStr the minimum version of technology extension to check for
     * @return the result of {@link ConfValidationUtil#checkProjectMeetsMinimumTechnology(String, String, IProject)}
     *         for this context's project.
     */
    public boolean isMinimumTechExtensionVersion(String minTechExtensionId, String minVersionStr)
    {
        IProject project = _res.getProject();
        return ConfValidationUtil.checkProjectMeetsMinimumTechnology(minTechExtensionId, minVersionStr, project);
    }
    
    /**
     * Returns minVersion compared to the installed version, with both parsed as OSGi versions. A
     * malformed string throws IllegalArgumentException.
     */
    private int compareTo(final String minVersion, final IProjectFacetVersion thisVersion)
    {
        String versionString = thisVersion.getVersionString();
        Version parseVersion = Version.parseVersion(versionString);
        
        Version minVer = Version.parseVersion(minVersion);
        return minVer.compareTo(parseVersion);
    }
}
