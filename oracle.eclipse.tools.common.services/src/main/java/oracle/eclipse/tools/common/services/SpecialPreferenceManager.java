package oracle.eclipse.tools.common.services;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Manages the deadlock timeout used by the
 * {@link org.eclipse.wst.sse.core.internal.provisional.IModelManager} while
 * models are loaded concurrently. On start the timeout stored in the instance
 * preferences of org.eclipse.wst.sse.core is replaced by a longer value (or by
 * an override given as system property or environment variable); on stop the
 * previous value is restored.
 * See: org.eclipse.wst.sse.core.preferences.IModelManagerPreferences.modelManagerMaxWaitDuringConcurrentLoad
 * 
 */
@SuppressWarnings("restriction")
public class SpecialPreferenceManager
{

    // 
    // CONSTANTS
    // 
    
    /** System property or environment variable that overrides the timeout value */
    private static final String KEY_ORACLE_ECLIPSE_TOOLS_WEBTIER_MODELMANAGER_TIMEOUT_OVERRIDE = "oracle.eclipse.tools.webtier.modelmanager.timeout.override"; //$NON-NLS-1$
    
    /** The name of the preferences key used by the IModelManagerPreferences */
    private static final String KEY_MODELMANAGER_MAX_WAIT_DURING_CONCURRENT_LOAD = "modelmanager.maxWaitDuringConcurrentLoad"; //$NON-NLS-1$
    
    /** The default value for the IModelManagerPreferences - may not exist depending on setup */
    private static final int MODELMANAGER_MAX_WAIT_NOT_SET = -1; // not really set
    
    /** The new default value for the IModelManagerPreferences - in MS*/
    private static final int DEFAULT_DEADLOCK_TIMEOUT_MS = 30000; // 30 seconds

    /** If this field is non-null, this manager has modified the deadlock timeout */
    private Integer _oldDeadlockValue;
        
    /**
     * Perform the steps that need to be taken when this class is created, or on plug-in start
     */
    void doStartActions()
    {
        // The timeout is rewritten on every start, not only when the preference is unset, despite
        // the method name.
        setDeadlockTimeoutIfNotSet(DEFAULT_DEADLOCK_TIMEOUT_MS, new SystemPropertyProxy());
    }
    
    /**
     * Perform the steps that need to be taken when the plug-in stops
     */
    void doStopActions()
    {
        unsetModelManagerDeadlockTimeout();
    }
    
    /**
     * Sets the deadlock timeout to the desired value (numMs), or to the override
     * value if one is given, and remembers the previous value
     * @param numMs the number of milliseconds to set (unless the system property is set)
     * @param systemPropertyProxy the class that can be used to obtain runtime properties
     */
    
    final protected void setDeadlockTimeoutIfNotSet (final int numMs, final SystemPropertyProxy systemPropertyProxy)
    {
       
        // A system property, or failing that an environment variable, may override the value
        String useValueStr = systemPropertyProxy.getProperty(KEY_ORACLE_ECLIPSE_TOOLS_WEBTIER_MODELMANAGER_TIMEOUT_OVERRIDE);
        // The system property wins over the environment variable.
        if (useValueStr == null)
        {
            useValueStr = systemPropertyProxy.getEnvVariable(KEY_ORACLE_ECLIPSE_TOOLS_WEBTIER_MODELMANAGER_TIMEOUT_OVERRIDE);
        }
        int useValue = numMs;
        if (useValueStr != null)
        {
            try {
                // A bad value falls back to numMs. A parsed -1 makes setDeadlockTimeout remove the
                // key instead of storing it.
                useValue = Integer.parseInt(useValueStr);
            } catch (NumberFormatException numberFormatException)
            {
                LoggingService.logInfo(Activator.getDefault(), 
                    "Bad value in system property for model manager timeout. Value: " + useValueStr); //$NON-NLS-1$
            }
        }
        
        // Get the preferences object and set the new preference value
        _oldDeadlockValue = getDeadlockTimeout();
        if (!setDeadlockTimeout(useValue))
        {
           LoggingService.logInfo(Activator.getDefault(), 
            "Failed to SET OEPE value for ModelManager deadlock timeout.  The current value is: " + _oldDeadlockValue); //$NON-NLS-1$
           // The old value is kept, so stop still restores it: the new value may be in memory even
           // though it was not persisted.
        }
    }
    
    /**
     * If the deadlock timeout was previously set by preference manager, unset it to the original value
     */
    final protected void unsetModelManagerDeadlockTimeout()
    {
       if (_oldDeadlockValue != null)
       {
          // A failed restore still clears the saved value, so a second call does nothing.
          if (!setDeadlockTimeout(_oldDeadlockValue))
          {
             LoggingService.logInfo(Activator.getDefault(), 
             "Failed to UNSET OEPE value for ModelManager deadlock timeout."); //$NON-NLS-1$
          }
          _oldDeadlockValue = null;
       }
    }
    
    /**
     * @return the old integer value, or null if there wasn't one set yet
     */
    final protected Integer getOldValue()
    {
        return _oldDeadlockValue;
    }

    /**
     * @return the current deadlock timeout value (or MODELMANAGER_MAX_WAIT_NOT_SET if not yet set)
     */
    private int getDeadlockTimeout()
    {
       // The key belongs to the org.eclipse.wst.sse.core node, not to this plug-in's node.
       final IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.wst.sse.core"); //$NON-NLS-1$
       return instancePrefs.getInt(KEY_MODELMANAGER_MAX_WAIT_DURING_CONCURRENT_LOAD, MODELMANAGER_MAX_WAIT_NOT_SET);
    }
    
    /**
     * @param numMs the number of milliseconds to set, or MODELMANAGER_MAX_WAIT_NOT_SET to remove
     * @return true if the operation was successful, false otherwise
     */
    private boolean setDeadlockTimeout (final int numMs)
    {
       final IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.wst.sse.core"); //$NON-NLS-1$
       
       // -1 is the marker for an absent key, so it is removed rather than stored.
       if (numMs == MODELMANAGER_MAX_WAIT_NOT_SET)
       {
          instancePrefs.remove(KEY_MODELMANAGER_MAX_WAIT_DURING_CONCURRENT_LOAD);
       }
       else
       {
          instancePrefs.putInt(KEY_MODELMANAGER_MAX_WAIT_DURING_CONCURRENT_LOAD, numMs);
       }
       
       try
       {
          // The change stays in memory even when the flush fails; only the return value reports
          // the failure.
          instancePrefs.flush();
          return true;
       }
       catch (BackingStoreException e)
       {
          LoggingService.logException(Activator.getDefault(), e);
          return false;
       }
    }
    
    // 
    // NESTED CLASSES
    // 
    
    /**
     * Access to system properties and environment variables
     */
    public static class SystemPropertyProxy
    {
        /**
         * @param key the name of the system property to get
         * @return the string value for the given system property key
         */
        public String getProperty(String key)
        {
            return System.getProperty(key);
        }
        
        /**
         * @param key the name of the environment variable to get
         * @return the string value for the given environment variable key
         */
        public String getEnvVariable(String key)
        {
            return System.getenv(key);
        }
        
    }
}
