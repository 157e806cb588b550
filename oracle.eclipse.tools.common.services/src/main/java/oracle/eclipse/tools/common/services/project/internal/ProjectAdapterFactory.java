/*
 * Adapts an IProject to a Project by asking ProjectManager for the cached or newly made wrapper.
 */
package oracle.eclipse.tools.common.services.project.internal;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectAdapterFactory implements IAdapterFactory
{

  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other object or adapter type yields null, so only IProject to Project is answered, as
    // getAdapterList declares.
    if (adaptableObject instanceof IProject && adapterType == Project.class)
    {
      return ProjectManager.getInstance().get((IProject)adaptableObject);
    }
    return null;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Class[] getAdapterList()
  {
    return new Class[] { Project.class };
  }

}
