/*
 * Project facade over one Eclipse IProject. Application services are resolved through the platform
 * adapter manager with this object as the adaptable, after the technology discovery provider has
 * been lazily created. Technology queries and technology-change listeners go to that same
 * provider. File listeners go to a per-project DefaultFileChangeReporter, and shared-event
 * listeners go to the plugin-wide manager keyed by this project. close tells the provider the
 * project is closing and drops its shared listeners. Equality and hash code depend on the wrapped
 * IProject only.
 */
package oracle.eclipse.tools.common.services.project.internal;

import java.util.Iterator;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.document.internal.DocumentManager;
import oracle.eclipse.tools.common.services.project.EnvFileListener;
import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.ProjectProperties;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyDiscoveryProvider;
import oracle.eclipse.tools.common.services.project.technology.DefaultTechnologyDiscoveryProvider;
import oracle.eclipse.tools.common.services.project.technology.IProjectTechnologyChangeListener;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.osgi.framework.Version;

/**
 * Gets Project-specific services from application services. Classes can be
 * contributed to provide service-specific functionality. This is meant to be
 * the main entry point for project-specific services
 * 
 */

public class ProjectImpl implements Project
{
  /**
   * May be null; getAppService, hashCode and equals each handle that case.
   */
  private final IProject _proj;
  private final DocumentManager _documentManager;
  private final DefaultFileChangeReporter _fileChangeReporter;
  
  /**
   * Created lazily under the object lock by getTechDiscProvider; close reads it without the lock,
   * where null means discovery never started.
   */
  private AbstractTechnologyDiscoveryProvider _techDP;
  private ProjectProperties _projProps;
  
  ProjectImpl(IProject proj)
  {
    _proj = proj;
    _documentManager = new DocumentManager();
    _fileChangeReporter = new DefaultFileChangeReporter();
  }

  @Override
  public <T extends IAppService> T getAppService(Class<T> appServiceClass)
  {
    // An inaccessible project, closed or missing, yields null without creating the discovery
    // provider.
    if (_proj == null || !_proj.isAccessible())
    {
      // No project associated with this object - nothing to return but null
      return null;
    }
    
    // Make sure that we have a technology discovery provider running
    getTechDiscProvider();
    
    assert appServiceClass != null;
    // The cast is unchecked and relies on the adapter factory returning an instance of the named
    // type; loadAdapter returns null when no factory answers.
    return (T) Platform.getAdapterManager().loadAdapter(this, appServiceClass.getName());
  }

  @Override
  public IProject getEclipseProject()
  {
    return _proj;
  }


  @Override
  public Set<ITechnologyExtension> getTechnologyExtensions()
  {
    // Creates the discovery provider on first call; the result is whatever set the provider
    // reports as active.
    return getTechDiscProvider().getActiveTechnologies();
  }
  
  private synchronized AbstractTechnologyDiscoveryProvider getTechDiscProvider()
  {
    if (_techDP == null)
    {
      _techDP = new DefaultTechnologyDiscoveryProvider(this);
    }
    return _techDP;
  }

  
  @Override
  public ITechnologyExtension getTechnologyExtensionById(String id)
  {
    for (ITechnologyExtension techExt : this.getTechnologyExtensions())
    {
      // Linear search where the first match wins; each extension's getId must be non-null, and a
      // null id argument matches nothing.
      if (techExt.getId().equals(id))
      {
        return techExt;
      }
    }
    
    return null;
  }

  
  @Override
  public synchronized ProjectProperties getProjectProperties()
  {
    // Created on first request under the object lock, so every caller shares one
    // ProjectPropertiesImpl.
    if (_projProps == null)
    {
      _projProps = new ProjectPropertiesImpl(this);
    }
    return _projProps;
  }

  @Override
  public void addTechnologiesChangedListener(IProjectTechnologyChangeListener listener)
  {
    getTechDiscProvider().addListener(listener);
  }

  @Override
  public void removeTechnologiesChangeListener(IProjectTechnologyChangeListener listener)
  {
    getTechDiscProvider().removeListener(listener);
  }

  @Override
  public void addResourceChangeListener(EnvFileListener listener)
  {
    _fileChangeReporter.addListener(listener);
  }

  @Override
  public void removeResourceChangeListener(EnvFileListener listener)
  {
    _fileChangeReporter.removeListener(listener);
  }

  public void close()
  {
    // Only an existing provider is told the project is closing; none is created just to be closed.
    if (_techDP != null)
    {
      _techDP.projectClosing();
    }
    
    Activator.getDefault().getProjectSharedEventManager().discardAllListeners(this);
  }

  @Override
  public DocumentManager getDocumentManager()
  {
    return _documentManager;
  }

  @Override
  public int hashCode()
  {
    // Uses only the IProject, matching equals, so two wrappers of the same IProject behave as the
    // same map key.
    return _proj == null ? 0 : _proj.hashCode();
  }

  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so a subclass instance never equals a ProjectImpl.
    if (getClass() != obj.getClass())
      return false;
    ProjectImpl other = (ProjectImpl) obj;
    if (_proj == null)
    {
      if (other._proj != null)
        return false;
    }
    else if (!_proj.equals(other._proj))
      return false;
    return true;
  }

  @Override
  public void addSharedEventListener(IProjectSharedEventManager.IProjectSharedEventListener listener)
  {
    Activator.getDefault().getProjectSharedEventManager().addListener(this, listener);    
  }

  @Override
  public void removeSharedEventListener(IProjectSharedEventManager.IProjectSharedEventListener listener)
  {
    Activator.getDefault().getProjectSharedEventManager().removeListener(this, listener);
  }

  @Override
  public boolean isFacetProject()
  {
    try
    {
      // A CoreException from the facet framework is treated as not faceted.
      return FacetedProjectFramework.isFacetedProject(getEclipseProject());
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  @Override
  public boolean hasTechnology(String techId, String minVersion)
  {
    // Example: extension version "2.1" and minVersion "2.0.5" become 2.1.0 and 2.0.5, so the check
    // passes; an absent extension gives false.
    ITechnologyExtension myTechExt = this.getTechnologyExtensionById(techId);
    if (myTechExt != null)
    {
      String myVersionStr = myTechExt.getVersion();
      Version myVersion = createVersion(myVersionStr);
      Version reqVersion = createVersion(minVersion);
      
      // Passes when the required version is not above the present one; a null or empty minVersion
      // becomes 0.0.0, so any present technology passes.
      if (reqVersion.compareTo(myVersion) <= 0)
      {
        return true;
      }
    }
    
    return false;
  }

  private static Version createVersion(String version)
  {
    // A null or empty string becomes 0.0.0.
    if (version == null || version.isEmpty())
    {
      return new Version(0, 0, 0);
    }
    
    String[] segments = version.split("\\."); //$NON-NLS-1$
    int[] versionVals = new int[3];
    
    for (int i = 0; (i < segments.length && i < versionVals.length); ++i)
    {
      try
      {
        versionVals[i] = Integer.parseInt(segments[i]);
      }
      catch (NumberFormatException nfe)
      {
        // One non-numeric segment, as in "1.0.qualifier", is logged and makes the whole version
        // 0.0.0.
        Activator.log(String.format("Unsupported version string %s", version), nfe); //$NON-NLS-1$
        return new Version(0, 0, 0);
      }
    }
    return new Version(versionVals[0], versionVals[1], versionVals[2]);
  }

}
