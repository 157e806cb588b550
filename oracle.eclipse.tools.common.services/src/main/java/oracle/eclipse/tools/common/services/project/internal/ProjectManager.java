/*
 * Process-wide cache holding one Project per accessible Eclipse project. Inaccessible projects get
 * a fresh, uncached ProjectImpl on every call.
 */
package oracle.eclipse.tools.common.services.project.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IProject;

public class ProjectManager
{
  private static final ProjectManager sINSTANCE = new ProjectManager();
  
  private final Map<IProject, Project> projectCacheMap = new HashMap<IProject, Project>();

  public static final ProjectManager getInstance()
  {
    return sINSTANCE;
  }
  
  private ProjectManager()
  {
    
  }

  synchronized Project get(IProject eclipseProject)
  {
    Project project = projectCacheMap.get(eclipseProject);
    if (project != null)
    {
      return project;
    }
    project = new ProjectImpl(eclipseProject);
    // Only accessible projects are cached, so a wrapper made for a closed project is not kept.
    if (eclipseProject.isAccessible())
    {
      projectCacheMap.put(eclipseProject, project);
    }
    
    return project;
  }

  public synchronized void projectClosed(IProject eclipseProject)
  {
    // If nothing was cached, get creates a wrapper just to close it. The entry is then removed, so
    // a reopened project gets a new instance.
    ProjectImpl p = (ProjectImpl)get(eclipseProject);
    if (p != null)
    {
      p.close();
    }
    projectCacheMap.remove(eclipseProject);
  }
}
