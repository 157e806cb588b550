/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.common.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.util.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Java type helpers.
 */
public final class ClassUtil
{
   private ClassUtil()
   {
   }

   /**
    * The type with the given fully qualified name on the project's build path, or null when there
    * is none or the project is not a Java project.
    */
   public static IType getType(String fullyQualifiedName, IProject project)
   {
      IJavaProject javaProject = JavaUtil.getJavaProject(project);
      if (javaProject == null)
      {
         return null;
      }
      try
      {
         return javaProject.findType(fullyQualifiedName);
      }
      catch (JavaModelException e)
      {
         Platform.getLog(ClassUtil.class).log(e.getStatus());
         return null;
      }
   }
}
