/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.common.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.util.jdt;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Java project helpers.
 */
public final class JavaUtil
{
   private JavaUtil()
   {
   }

   /**
    * The Java project of an open project with the Java nature, otherwise null.
    */
   public static IJavaProject getJavaProject(IProject project)
   {
      try
      {
         return project.hasNature(JavaCore.NATURE_ID) ? JavaCore.create(project) : null;
      }
      catch (CoreException e)
      {
         // a missing or closed project is not a Java project
         return null;
      }
   }

   /**
    * The workspace paths of the default output folder and of every source folder's own output
    * folder.
    */
   public static Set<IPath> getOutputPaths(IJavaProject javaProject) throws JavaModelException
   {
      Set<IPath> paths = new HashSet<IPath>();
      paths.add(javaProject.getOutputLocation());
      for (IClasspathEntry entry : javaProject.getRawClasspath())
      {
         if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null)
         {
            paths.add(entry.getOutputLocation());
         }
      }
      return paths;
   }

   /**
    * The path of the resource relative to the innermost source folder that holds it, or null when
    * it is in no source folder of a Java project.
    */
   public static IPath getRelativeClasspathPath(IResource resource)
   {
      IJavaProject javaProject = getJavaProject(resource.getProject());
      if (javaProject == null)
      {
         return null;
      }
      IPath fullPath = resource.getFullPath();
      IPath sourcePath = null;
      try
      {
         for (IClasspathEntry entry : javaProject.getRawClasspath())
         {
            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getPath().isPrefixOf(fullPath)
                  && (sourcePath == null || sourcePath.isPrefixOf(entry.getPath())))
            {
               sourcePath = entry.getPath();
            }
         }
      }
      catch (JavaModelException e)
      {
         Platform.getLog(JavaUtil.class).log(e.getStatus());
      }
      return sourcePath == null ? null : fullPath.makeRelativeTo(sourcePath);
   }
}
