/*
 * Wraps this plug-in's boolean settings, reading each key through the preferences service over an
 * ordered scope list where the first scope holding the key wins. The workspace list is instance
 * then default; ProjectPreferences puts the project scope in front. initDefaults writes the
 * defaults into the default scope, including discovery and collection flags for each registered
 * technology extension. Every setter goes through setPreference, which writes only to the first
 * scope and removes the key instead when later scopes already give the same value. Project-level
 * getters consult the project scope only while the workspace override flag is true.
 */
package oracle.eclipse.tools.common.services;

import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyDiscoveryProvider;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class Preferences
{
	/**
	 * Key prefix for enabling collection of a technology extension; 
	 * followed by the extension's id and version.
	 */
	public static final String COLLECTION_PREFERENCE_KEY = Activator.PLUGIN_ID + ":collection.enablement:"; //$NON-NLS-1$
	/**
	 * Key prefix for enabling discovery of a technology extension; 
	 * followed by the extension's id and version.
	 */
    public static final String DISCOVERY_PREFERENCE_KEY  = Activator.PLUGIN_ID + ":discovery.enablement:"; //$NON-NLS-1$
	/**
	 * Set to true in order to allow highly configured project settings to 
	 * override workspace settings.
	 */
    public static final String OVERRIDE_KEY              = Activator.PLUGIN_ID + ":project.override"; //$NON-NLS-1$
    /**
     * Set to true in order to disable all functionality provided by 
     * these services. 
     */
    public static final String DISABLE_KEY               = Activator.PLUGIN_ID + ":disable"; //$NON-NLS-1$
    /**
     * Defaults to true in initDefaults and in its getter.
     */
    public static final String DOT_FILE_KEY            = Activator.PLUGIN_ID + ":ignore.system.files"; //$NON-NLS-1$
    /**
     * Defaults to false in initDefaults and in its getter.
     */
    public static final String ANNOTATION_KEY          = Activator.PLUGIN_ID + ":ignore.annotations"; //$NON-NLS-1$
    
    private static final IScopeContext defaultScope    = DefaultScope.INSTANCE;
    private static final IScopeContext instanceScope   = InstanceScope.INSTANCE;
    /**
     * Order matters: reads return the instance value when present, and setPreference writes only
     * to index 0, the instance scope.
     */
    private static final IScopeContext []prefScopes            = new IScopeContext [] {instanceScope, defaultScope}; 

    protected final IPreferencesService pService;
        
    public Preferences(IPreferencesService pService) {
        this.pService = pService;
    }
    
    /**
     * The values written here match the fallbacks passed to getBoolean, so reads agree even for
     * keys the default node lacks.
     */
    public void initDefaults() 
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       defaultNode.putBoolean (OVERRIDE_KEY, true);
       defaultNode.putBoolean (DISABLE_KEY,  false);
       defaultNode.putBoolean (DOT_FILE_KEY, true);
       defaultNode.putBoolean (ANNOTATION_KEY, false);
       
       final IExtensionRegistry er = Platform.getExtensionRegistry();
       
       final IConfigurationElement[] configElems =  er.getConfigurationElementsFor("oracle.eclipse.tools.common.services.TechnologyExtension"); //$NON-NLS-1$
       
       // Each extension gets both flags set to true; the key is prefix plus id plus version with
       // no separator, so id "a" with version "1.0" yields the discovery prefix followed by
       // "a1.0".
       for (int i = 0;  i < configElems.length;  i++)
       {
           ITechnologyExtensionIdentifier ite = new AbstractTechnologyDiscoveryProvider.TechnologyExtensionIdentifier(configElems[i]);
           
           defaultNode.putBoolean(getDiscoveryKey(ite),  true);
           defaultNode.putBoolean(getCollectionKey(ite), true);
       }
       try
       {
          defaultNode.flush();
       }
       catch (BackingStoreException e)
       {
           LoggingService.logException(Activator.PLUGIN_ID, e);
       }
    }

    public boolean isTechnologyExtensionActiveForCollection (final String techId,final String techVersion) 
    {        
        return pService.getBoolean(Activator.PLUGIN_ID, COLLECTION_PREFERENCE_KEY + techId + 
                techVersion, true, prefScopes);
    }

    public void setTechnologyExtensionActiveForCollection (final String techId, final String techVersion, boolean active) 
    {
        setPreference(COLLECTION_PREFERENCE_KEY + techId + 
                techVersion, active, prefScopes);
    }
    
    public boolean isTechnologyExtensionActiveForDiscovery (final String techId, final String techVersion) {
        return pService.getBoolean(Activator.PLUGIN_ID, DISCOVERY_PREFERENCE_KEY + techId + 
                techVersion, true, prefScopes);

    }

    public void setTechnologyExtensionActiveForDiscovery (final String techId, final String techVersion, boolean active) {
        setPreference(DISCOVERY_PREFERENCE_KEY + techId + 
                techVersion, active, prefScopes);
    }
    
    public boolean isIgnoreAnnotationPreference ()
    {
       return pService.getBoolean(Activator.PLUGIN_ID, ANNOTATION_KEY, false, prefScopes);
    }

    public void setIgnoreAnnotationPreference (boolean ignore)
    {
       setPreference(ANNOTATION_KEY, ignore, prefScopes);
    }
    
    public boolean isIgnoreSystemFilePreference ()
    {
       return pService.getBoolean(Activator.PLUGIN_ID, DOT_FILE_KEY, true, prefScopes);
    }

    public void setIgnoreSystemFilePreference (boolean ignore)
    {
       setPreference(DOT_FILE_KEY, ignore, prefScopes);
    }
    
    public boolean isProjectSpecificSettingAllowed()
    {
       return pService.getBoolean(Activator.PLUGIN_ID, OVERRIDE_KEY, true, prefScopes);
    }

    public void setProjectSpecificSettingAllowed (boolean allowed) {
        setPreference(OVERRIDE_KEY, allowed, prefScopes);
    }
    
    public boolean isDisabled ()
    {
       return pService.getBoolean(Activator.PLUGIN_ID, DISABLE_KEY, false, prefScopes);
    }

    /**
     * Also tells the activator to start or stop its event managers; getDefault is dereferenced, so
     * the plug-in must have been started.
     */
    public void setDisabled (boolean disabled)
    {
        setPreference(DISABLE_KEY, disabled, prefScopes);
        Activator.getDefault().preferencesChanged();
    }
    
    /**
     * Sets the value of a boolean preference to the specified value. <p>
     * 
     * If the specified value equals the value found for the key in every
     * other IScopeContext of the array (true where unset), the key is removed
     * from the first IScopeContext. Otherwise, the specified value is stored
     * in the first IScopeContext of the array.
     * @param key The key of the value to set.
     * @param value The value to set.
     * @param prefScopes The array of IScopeContext.
     */
    protected void setPreference (final String key, boolean value, final IScopeContext []prefScopes) {
        // Example on workspace scopes: the default scope holds DISABLE_KEY false, so
        // setDisabled(false) matches it and removes the instance key, while setDisabled(true)
        // stores true in the instance scope. Keys absent from a later scope count as true there.
        // Nothing is flushed here; call flush to persist.
        final IEclipsePreferences prefNode = prefScopes[0].getNode(Activator.PLUGIN_ID);
        
        boolean removeNode = true;
        
        for (int i = 1;  i < prefScopes.length;  i++)
           
            if (value != prefScopes[i].getNode(Activator.PLUGIN_ID).getBoolean(key,  true))
            {
                removeNode = false;
                break;
            }
        
        if (removeNode)
            prefNode.remove(key);
        else
            prefNode.putBoolean(key, value);
    }
    
    protected String getDiscoveryKey (ITechnologyExtensionIdentifier ite)
    {
       return DISCOVERY_PREFERENCE_KEY + ite.getId() + ite.getVersion();
    }
    
    protected String getCollectionKey (ITechnologyExtensionIdentifier ite)
    {
       return COLLECTION_PREFERENCE_KEY + ite.getId() + ite.getVersion();
    }
    
    /**
     * The reset methods are final but call overridable setters, so on a ProjectPreferences they
     * write to the project scope and clear the key only if the instance scope also matches the
     * default.
     */
    public final void resetToDefaultTechnologyExtensionActiveForDiscovery (final String id, final String version)
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean(DISCOVERY_PREFERENCE_KEY + id + version, true);
       
       setTechnologyExtensionActiveForDiscovery(id, version, defaultValue);
    }
    
    public final void resetToDefaultTechnologyExtensionActiveForCollection (final String id, final String version)
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean(COLLECTION_PREFERENCE_KEY + id + version, true);
       
       setTechnologyExtensionActiveForCollection(id, version, defaultValue);
    }
    
    public final void resetToDefaultProjectSpecificSettingAllowed ()
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean (OVERRIDE_KEY, true);
       
       setProjectSpecificSettingAllowed(defaultValue);
    }
    
    public final void resetToDefaultDisabled()
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean (DISABLE_KEY, false);
       
       // On a ProjectPreferences this reaches the project-level setDisabled, which does not notify
       // the activator.
       setDisabled(defaultValue);
    }
    
    public final void resetToDefaultIgnoreSystemFilePreference ()
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean (DOT_FILE_KEY, true);
       
       setIgnoreSystemFilePreference(defaultValue);
    }
    
    public final void resetToDefaultIgnoreAnnotationPreference ()
    {
       final IEclipsePreferences defaultNode = defaultScope.getNode(Activator.PLUGIN_ID);
       final boolean defaultValue = defaultNode.getBoolean (ANNOTATION_KEY, false);
       
       setIgnoreAnnotationPreference(defaultValue);
    }
    
    /**
     * The loop stops before the last scope, so the default scope is never flushed; here only the
     * instance scope is.
     */
    public boolean flush( )
    {
       return flush (prefScopes);
    }
    
    protected boolean flush (final IScopeContext []scopes)
    {
       try
       {
          // On the first BackingStoreException the error is logged, false is returned and the
          // remaining scopes are left unflushed.
          for (int i = 0;  i < scopes.length - 1;  i++)
             scopes[i].getNode(Activator.PLUGIN_ID).flush();
          return true;
       }
       catch (BackingStoreException e)
       {
           LoggingService.logException(Activator.PLUGIN_ID, e);
           return false;
       }
    }
    
    /**
     * Returns a new wrapper on each call; it shares this service but has its own scope list.
     */
    public Preferences getProjectPreferences (final IProject project)
    {
       return new ProjectPreferences(project, pService);
    }
    
    /**
     * setProjectSpecificSettingAllowed and its reset are not overridden, so the override flag
     * itself is always stored at workspace level.
     */
    private final static class ProjectPreferences extends Preferences
    {
       private final IScopeContext [] projectPrefScopes;
       
       public ProjectPreferences (final IProject project, IPreferencesService pService)
       {
          super(pService);

          // The project scope comes first, so its values win on reads and setPreference writes
          // there, removing the key only when both instance and default already give the same
          // value.
          projectPrefScopes = new IScopeContext [] {new ProjectScope(project), instanceScope, defaultScope};
       }

       public boolean isTechnologyExtensionActiveForCollection (final String techId,final String techVersion) 
       {        
           // The override flag is read from the workspace scopes; when it is false, values stored
           // in the project scope are ignored but kept.
           if (super.isProjectSpecificSettingAllowed())
           return pService.getBoolean(Activator.PLUGIN_ID, COLLECTION_PREFERENCE_KEY + techId + 
                   techVersion, true, projectPrefScopes);
           else
           {
              return super.isTechnologyExtensionActiveForCollection (techId, techVersion);
           }
       }

       /**
        * Project-level setters write whatever the override flag says, so stored values take effect
        * once the flag becomes true.
        */
       public void setTechnologyExtensionActiveForCollection (final String techId, final String techVersion, boolean active) 
       {
           setPreference(COLLECTION_PREFERENCE_KEY + techId + 
                   techVersion, active, projectPrefScopes);
       }
       
       public boolean isTechnologyExtensionActiveForDiscovery (final String techId, final String techVersion) {
           if (super.isProjectSpecificSettingAllowed())
           return pService.getBoolean(Activator.PLUGIN_ID, DISCOVERY_PREFERENCE_KEY + techId + 
                   techVersion, true, projectPrefScopes);
           else
           {
              return super.isTechnologyExtensionActiveForDiscovery (techId, techVersion);
           }
       }

       public void setTechnologyExtensionActiveForDiscovery (final String techId, final String techVersion, boolean active) {
           setPreference(DISCOVERY_PREFERENCE_KEY + techId + 
                   techVersion, active, projectPrefScopes);
       }
       
       public boolean isIgnoreAnnotationPreference ()
       {
          if (super.isProjectSpecificSettingAllowed())
          return pService.getBoolean(Activator.PLUGIN_ID, ANNOTATION_KEY, false, projectPrefScopes);
          else
          {
             return super.isIgnoreAnnotationPreference();
          }
       }

       public void setIgnoreAnnotationPreference (boolean ignore)
       {
          setPreference(ANNOTATION_KEY, ignore, projectPrefScopes);
       }
       
       public boolean isIgnoreSystemFilePreference ()
       {
          if (super.isProjectSpecificSettingAllowed())
          return pService.getBoolean(Activator.PLUGIN_ID, DOT_FILE_KEY, true, projectPrefScopes);
          else
          {
             return super.isIgnoreSystemFilePreference();
          }
       }

       public void setIgnoreSystemFilePreference (boolean ignore)
       {
          setPreference(DOT_FILE_KEY, ignore, projectPrefScopes);
       }
       
       public boolean isDisabled ()
       {
          if (super.isProjectSpecificSettingAllowed())
          return pService.getBoolean(Activator.PLUGIN_ID, DISABLE_KEY, false, projectPrefScopes);
          else
          {
             return super.isDisabled();
          }
       }

       /**
        * Unlike the workspace setter, this does not call preferencesChanged, so the event managers
        * are not started or stopped.
        */
       public void setDisabled (boolean disabled)
       {
           setPreference(DISABLE_KEY, disabled, projectPrefScopes);
       }
       
       /**
        * Flushes the project and instance scopes but not the default scope.
        */
       public boolean flush ()
       {
          return super.flush(projectPrefScopes);
       }
    }
}
