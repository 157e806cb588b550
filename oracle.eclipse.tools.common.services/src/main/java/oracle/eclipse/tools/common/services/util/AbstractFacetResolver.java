/*
 * Reports which facet versions are installed on a workspace project; the nested default resolver
 * reads them through ProjectFacetsManager, and subclasses may supply another source.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class AbstractFacetResolver
{
    public static class DefaultFacetResolver extends AbstractFacetResolver
    {
        @Override
        public Set<IProjectFacetVersion> getInstalledFacets(final IProject project)
            throws CoreException
        {
            IFacetedProject fproj = ProjectFacetsManager.create(project);
            // A project that yields no faceted view gives a new empty set, so callers never
            // receive null from this path.
            return (fproj != null) ? fproj.getProjectFacets() : new HashSet<IProjectFacetVersion>(0);
        }
    }

    public abstract Set<IProjectFacetVersion> getInstalledFacets(final IProject project)
            throws CoreException;
}
