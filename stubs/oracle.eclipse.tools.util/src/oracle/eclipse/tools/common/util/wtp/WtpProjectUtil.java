/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.common.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.util.wtp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * EAR helpers. An EAR project is a project with the "jst.ear" facet; its modules are the projects
 * it references.
 */
public final class WtpProjectUtil
{
   private static final String EAR_FACET = "jst.ear"; //$NON-NLS-1$

   private WtpProjectUtil()
   {
   }

   /**
    * The first EAR project that references the given project, or null.
    */
   public static IProject findReferencingEarProject(IProject project)
   {
      for (IProject referencing : project.getReferencingProjects())
      {
         try
         {
            if (FacetedProjectFramework.hasProjectFacet(referencing, EAR_FACET))
            {
               return referencing;
            }
         }
         catch (CoreException e)
         {
            Platform.getLog(WtpProjectUtil.class).log(e.getStatus());
         }
      }
      return null;
   }

   /**
    * The projects the given EAR project references; empty when they cannot be read.
    */
   public static Set<IProject> findProjectsReferencedByEar(IProject earProject)
   {
      Set<IProject> projects = new HashSet<IProject>();
      try
      {
         projects.addAll(Arrays.asList(earProject.getReferencedProjects()));
      }
      catch (CoreException e)
      {
         Platform.getLog(WtpProjectUtil.class).log(e.getStatus());
      }
      return projects;
   }
}
