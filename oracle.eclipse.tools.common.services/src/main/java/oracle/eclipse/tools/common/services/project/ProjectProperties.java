package oracle.eclipse.tools.common.services.project;

import org.eclipse.core.resources.IFile;

/**
 * Interface to manage basic properties at the plugin-level.
 */
public interface ProjectProperties
{
  /**
   * Return the underlying file that stores the properties.
   *
   * @param project Project to associate this file with.
   *
   * @return The file.
   */
  public IFile getPropertiesFile(final Project project);

  /**
   * Get string property for the specified key.
   *
   * If the key does not exist, <code>defaultVal</code>
   * is returned.
   *
   * @param key the property key
   * @param defaultVal the default property value
   *
   * @return the property value
   */
  String getProperty( String key, String defaultVal );

  /**
   * Get string property for the specified key.
   *
   * If the key does not exist, be prepared to handle
   * <code>null</code> out.
   *
   * @param key the property key
   *
   * @return the property value
   */
  String getProperty( String key );

  /**
   * Set string property for the specified key.
   *
   * If the key does not exist, it will be created.
   *
   * @param key the property key
   * @param val property value
   *
   * @return true, if successfully set
   */
  boolean setProperty( String key, String val );

  /**
   * Get boolean property for the specified key.
   *
   * If the key does not exist, <code>defaultVal</code>
   * is returned.
   *
   * @param key the property key
   * @param defaultVal the default property value
   *
   * @return the property value
   */
  boolean getBooleanProperty( String key, boolean defaultVal );

  /**
   * Get boolean property for the specified key.
   *
   * @param key the property key
   *
   * @return the property value
   */
  boolean getBooleanProperty( String key );

  /**
   * Set bool property for the specified key.
   *
   * If the key does not exist, it will be created.
   *
   * @param key the property key
   * @param val the property value
   *
   * @return true, if successfully set
   */
  boolean setBooleanProperty( String key, boolean val );

  /**
   * Get integer property for the specified key.
   *
   * If the key does not exist, <code>defaultVal</code>
   * is returned.
   *
   * @param key the property key
   * @param defaultVal the default property value
   *
   * @return the property
   */
  int getIntProperty( String key, int defaultVal );

  /**
   * Get integer property for the specified key.
   *
   * @param key the property key
   *
   * @return the property value
   */
  int getIntProperty( String key );

  /**
   * Set integer property for the specified key.
   *
   * If the key does not exist, it will be created.
   *
   * @param key the property key
   * @param val the property value
   *
   * @return true, if successfully set
   */
  boolean setIntProperty( String key, int val );

  /**
   * Deletes the project properties file for this project.
   */
  void deletePropertiesFile();
}
