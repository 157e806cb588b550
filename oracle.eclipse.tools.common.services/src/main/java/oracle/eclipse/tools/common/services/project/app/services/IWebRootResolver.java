package oracle.eclipse.tools.common.services.project.app.services;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Extends the IAppService to provide {@link #getResourceForPath(String)} API
 * to find a resource in an application given the 'application-relative' path.
 * For an IDE project like Eclipse, the method could return an IProject, IFolder or IFile reference. 
 * The 'application-relative' path is the normalized path beginning with '/' that represents the resource within 
 * an application, such as '/mydir/myfile.html'.
 */
public interface IWebRootResolver extends IAppService
{
 /**
   * For a passed-in application relative pathname, find the corresponding resource in an Eclipse project.
   * @param appRelativePath
   * @return the Eclipse resource that matches this application-relative resource
   */  
  public IResource getResourceForPath(String appRelativePath);
  
  /**
   * Convenience method that returns the web root container of an Eclipse project, resolved
   * through its {@link IWebRootResolver} if one can be provided.
   */
  public static class Util
  {    
    /**
     * Resolves the application-relative path "/" through the project's IWebRootResolver. Returns
     * null when the project has no Project adapter, no resolver, or the resolver answers with
     * something that is not a container, such as a file or null.
     */
    static public IContainer getRoot(final IProject prj)
    {
      Project project = prj.getAdapter(Project.class);
      if (project != null)
      {
        IWebRootResolver resolver = project.getAppService(IWebRootResolver.class);
        if (resolver != null)
        {
          IResource fileObj = resolver.getResourceForPath("/"); //$NON-NLS-1$
          if (fileObj instanceof IContainer)
          {
            return (IContainer) fileObj;
          }
        }
      }
      return null;
    }
  }
}
