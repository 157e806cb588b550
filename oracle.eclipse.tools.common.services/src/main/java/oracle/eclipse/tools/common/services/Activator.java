/*
 * Runs the plug-in's lifecycle: the constructor builds the preference wrapper and writes its
 * defaults, and start publishes the shared instance, lengthens the model-manager timeout and adds
 * a tag-library resolver delegate to the shared structured-document factory. Unless the plug-in is
 * disabled, start also waits for this bundle's STARTED event before it starts the sequential and
 * project-shared event managers. preferencesChanged starts or stops those managers when the
 * disabled flag changes, and stop undoes each start step. The static log helpers go to the plug-in
 * log, or print only the throwable's stack trace when no instance is published.
 */
package oracle.eclipse.tools.common.services;

import oracle.eclipse.tools.common.services.project.internal.ProjectSharedEventManager;
import oracle.eclipse.tools.common.services.resources.internal.SequentialEventManager;
import oracle.eclipse.tools.common.services.util.OEPEStructuredContextResolverFactory;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jst.jsf.context.IDelegatingFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2;
import org.eclipse.jst.jsp.core.internal.JSPCorePlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class Activator extends Plugin
{
   public final static String PLUGIN_ID = "oracle.eclipse.tools.common.services"; //$NON-NLS-1$

   /**
    * Set in start and cleared in stop, so getDefault returns null outside that window; the log
    * helpers check for this.
    */
   private static Activator plugin;

   private final Preferences _preferences;

   private BundleListener bundleListener = null;

   private SpecialPreferenceManager _specialPreferenceManager;
   
   private final SequentialEventManager sequentialEventManager = new SequentialEventManager(); 
   
   private final ProjectSharedEventManager projectSharedEventManager = new ProjectSharedEventManager();
   
   private OEPEStructuredContextResolverFactory _tagLibResolverFactory;
   /**
    * Defaults are written here, before start runs, so the isDisabled read in start already sees
    * the default-scope value of false.
    */
   public Activator()
   {
      _specialPreferenceManager = new SpecialPreferenceManager();

      final IPreferencesService pService = Platform.getPreferencesService();
      
      _preferences = new Preferences(pService);
      _preferences.initDefaults();
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext )
    */
   public void start(BundleContext context) throws Exception
   {
      super.start(context);
      plugin = this;

      // make sure the JSP core plug-in is loaded
      JSPCorePlugin.getDefault();
      // Replaces the model-manager deadlock timeout; the previous value is restored in stop
      // through unsetModelManagerDeadlockTimeout.
      _specialPreferenceManager.doStartActions();
      
      final IStructuredDocumentContextResolverFactory2 factory = IStructuredDocumentContextResolverFactory2.INSTANCE;
      // Only a delegating factory can take the delegate; otherwise the error is logged with a
      // fresh Throwable to record the stack, and _tagLibResolverFactory stays null so stop skips
      // the removal.
      if (factory instanceof IDelegatingFactory)
      {
          _tagLibResolverFactory = new OEPEStructuredContextResolverFactory();
          ((IDelegatingFactory)factory).addFactoryDelegate(_tagLibResolverFactory);
      }
      else
      {
          getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Error adding tag resolver delegate", new Throwable()));
      }
      // When disabled at start, no listener is added and the managers stay stopped until
      // preferencesChanged sees the flag cleared.
      if (!getPreferences().isDisabled())
      {
         startSequentialEventManagerOnBundleActivated(context);
      }
   }
   /**
    * Called from Preferences.setDisabled after the key is written, so isDisabled already returns
    * the new value.
    */
   public void preferencesChanged()
   {

      // Stop the event managers while disabled, start them otherwise
      if (getPreferences().isDisabled())
      {
         sequentialEventManager.shutDown();
         projectSharedEventManager.shutDown();
      }
      else
      {
         sequentialEventManager.start();
         projectSharedEventManager.start();
      }
   }
   
   // Defers starting the event managers until this bundle has been started
   private final void startSequentialEventManagerOnBundleActivated(final BundleContext context)
   {
      bundleListener = new BundleListener()
      {
         public void bundleChanged(BundleEvent event)
         {
            // OSGi sends STARTED for a bundle after its activator's start has returned, so the
            // managers never start while start is still running.
            if ((event.getBundle() == Activator.this.getBundle()) &&
               (event.getType() == BundleEvent.STARTED))
            {
               // Only start the managers once the bundle reports that it is active
               if (Activator.this.getBundle().getState() == Bundle.ACTIVE)
               {
                  SafeRunner.run(new ISafeRunnable()
                  {
                     public void run() throws Exception
                     {
                     }

                     public void handleException(Throwable exception)
                     {
                        // Ignored
                     }
                  });
                  Activator.this.sequentialEventManager.start();
                  Activator.this.projectSharedEventManager.start();
               }
               // Remove this listener, as it is should only be called once per loading of the plugin
               context.removeBundleListener(this);
            }
         }
      };
      context.addBundleListener(bundleListener);
   }



   public void stop(final BundleContext context) throws Exception
   {
      // The listener is still registered if STARTED never arrived; it is null when the plug-in was
      // disabled at start.
      if (bundleListener != null)
      {
         context.removeBundleListener(bundleListener);
      }
      if (sequentialEventManager != null)
      {
         sequentialEventManager.shutDown();
      }
      if (projectSharedEventManager != null)
      {
         projectSharedEventManager.shutDown();
      }
      // Cleared before super.stop, so any later logging falls back to printing stack traces.
      plugin = null;
      super.stop(context);

      _specialPreferenceManager.unsetModelManagerDeadlockTimeout();
      
      final IStructuredDocumentContextResolverFactory2 factory = IStructuredDocumentContextResolverFactory2.INSTANCE;
      if (factory instanceof IDelegatingFactory && _tagLibResolverFactory != null)
      {
          ((IDelegatingFactory)factory).removeFactoryDelegate(_tagLibResolverFactory);
      }
   }

   /**
    * Returns the shared instance of this plug-in.
    * 
    * @return the shared instance
    */
   public static Activator getDefault()
   {
      return plugin;
   }

   public Preferences getPreferences()
   {
      return _preferences;
   }

   public SequentialEventManager getSequentialEventManager()
   {
      return sequentialEventManager;
   }

   public ProjectSharedEventManager getProjectSharedEventManager()
   {
      return projectSharedEventManager;
   }

   public static void log(final String msg, final Throwable t)
   {
      log(msg, IStatus.ERROR, t);
   }

   /**
    * With no published instance the message is dropped and only the throwable's stack trace is
    * printed; with a null throwable nothing is output.
    */
   public static void log(final String msg, final int severity, final Throwable t)
   {
      final Activator activator = Activator.getDefault();
      final ILog log = activator != null ? activator.getLog() : null;
      if (null != log)
      {
         log.log(new Status(severity, PLUGIN_ID, msg, t));
      }
      else if (t != null)
      {
         t.printStackTrace();
      }
   }

   public static void log(final Exception e)
   {
      log("Caught Exception", e); //$NON-NLS-1$
   }

   public static void logInfo(final String msg)
   {
      log(msg, IStatus.INFO, null);
   }
}
