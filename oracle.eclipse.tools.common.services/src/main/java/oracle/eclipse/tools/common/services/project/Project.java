package oracle.eclipse.tools.common.services.project;

import java.util.Set;

import oracle.eclipse.tools.common.services.document.internal.DocumentManager;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.IProjectTechnologyChangeListener;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;

/**
 * An object that represents an Eclipse project.
 * <p>
 * This class is meant to abstract some of the project specific concepts
 * and behaviors that Eclipse projects have.
 *
 */
public interface Project
{
  /**
   * Gets an application service of the specified type.
   * 
   * @param <T> the Java service essential type
   * @param serviceEssentialType the Java service essential type
   * @return the application service of the specified type
   */
  <T extends IAppService> T getAppService(Class<T> serviceEssentialType);

  /**
   * Get the Eclipse project that is wrapped.
   *
   * @return the Eclipse project that is wrapped.
   */
  IProject getEclipseProject();

  /**
   * Get technology extensions that are active for this project.
   *
   * @return The active technology extensions.
   */
  Set<ITechnologyExtension> getTechnologyExtensions();

  /**
   * Accessor to get a technology extension based on the externally
   * facing ID.
   *
   * @param extId The ID of the desired technology extension.
   * @return The technology extension instance for the designated technology.
   */
  ITechnologyExtension getTechnologyExtensionById( String extId );

  /**
   * This is a convenience method for testing the facet version,
   * for example, in a WTP web project.
   *
   * @param facetId The faceted project ID to test.
   * @param version The version string to test.
   *
   * @return True, if the project has the facet/version.
   *
   */
  public boolean hasTechnology(final String facetId, final String version);

  /**
   * Add an external technology changed listener.
   *
   * @param listener The listener to be notified of technology changes.
   */
  public void addTechnologiesChangedListener(final IProjectTechnologyChangeListener listener);

  /**
   * Remove an external technology changed listener.
   *
   * @param listener The listener to be notified of technology changes.
   */
  public void removeTechnologiesChangeListener(final IProjectTechnologyChangeListener listener);

  /**
   * Add a file event listener.
   * @param listener The file event listener.
   */
  public void addResourceChangeListener( EnvFileListener listener );

  /**
   * Remove a file event listener.
   * @param listener The file event listener.
   */
  public void removeResourceChangeListener( EnvFileListener listener );

  /**
   * Get the properties specific to this project. Properties are
   * used to record persistent project state.
   *
   * @return project properties
   */
  public ProjectProperties getProjectProperties();
  
  /**
   * Returns the document manager for this project.
   * @return the document manager
   */
  public DocumentManager getDocumentManager();
  
  /**
   * Is this a faceted Eclipse project?
   *
   * @return True, if this is a faceted project.
   */
  public boolean isFacetProject();
  
  /**
   * Remove a shared event listener for this project.
   * @param listener the shared event listener to remove.
   */
  public void removeSharedEventListener(
                IProjectSharedEventManager.IProjectSharedEventListener listener);

  /**
   * Add a shared event listener for this project.
   * @param listener the shared event listener to add.
   */
  public void addSharedEventListener(
                IProjectSharedEventManager.IProjectSharedEventListener listener);
}
