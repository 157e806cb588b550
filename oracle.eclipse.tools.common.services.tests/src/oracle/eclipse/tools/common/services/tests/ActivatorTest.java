/*
 * Checks the services bundle through its whole lifecycle. It must be active with its default
 * preferences, its queue job must run, and a full workspace save must write the project's command
 * file into the plug-in state location. Stopping and transiently restarting the bundle removes and
 * then restores that job. A restart with the disable preference set holds the job back until the
 * services are enabled again, after which a shared event listener hears a file creation.
 * findQueueJob is the probe used at each step.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.Preferences;
import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager.IProjectSharedEventListener;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.services.resources.internal.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in starts in the host as Eclipse starts it (lazily, on first use of a class) and stops cleanly.
 */
public class ActivatorTest
{
   @Test
   public void startsOnFirstUseAndStopsCleanly() throws Exception
   {
      // Referring to Activator here is the first use of a plug-in class, which is what activates
      // the bundle lazily.
      final Activator activator = Activator.getDefault();
      assertNotNull(activator);
      final Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
      assertEquals(Bundle.ACTIVE, bundle.getState());

      // The default scope holds the values the plug-in initialises, stored as strings; a null
      // fallback makes a missing key fail the assertions.
      final IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID);
      assertEquals("false", defaults.get(Preferences.DISABLE_KEY, null));
      assertEquals("true", defaults.get(Preferences.OVERRIDE_KEY, null));

      // the sequential event manager starts once the bundle reports STARTED: its queue job runs ...
      assertNotNull(TestUtil.waitFor(() -> findQueueJob()));
      // ... and its save participant stores the project's pending commands on a full save
      final IProject project = TestUtil.createProject("startProject");
      // Only a full save (true) reaches the save participant, which writes "command.num" under the
      // state location in a folder named after the project.
      ResourcesPlugin.getWorkspace().save(true, null);
      assertTrue(activator.getStateLocation().append(project.getName()).append("command.num").toFile().isFile());

      // The assertions right after stop do not wait, so stopping must clear the default instance
      // and end the queue job before it returns.
      bundle.stop();
      assertNull(Activator.getDefault());
      assertNull(findQueueJob());
      // START_TRANSIENT starts the bundle without changing its persistent autostart setting, so
      // the test leaves the bundle's OSGi start state as it found it.
      bundle.start(Bundle.START_TRANSIENT);
      assertNotNull(Activator.getDefault());
      assertNotNull(TestUtil.waitFor(() -> findQueueJob()));
      assertFalse(Activator.getDefault().getPreferences().isDisabled());

      // started while disabled, both event managers start once the services are enabled
      bundle.stop();
      // The instance scope overrides the default false; it is set while the bundle is stopped so
      // the next start reads it.
      InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID).putBoolean(Preferences.DISABLE_KEY, true);
      bundle.start(Bundle.START_TRANSIENT);
      assertNull(findQueueJob());
      // Enabling through the Preferences object, not the node, is what starts both event managers
      // in the running bundle.
      Activator.getDefault().getPreferences().setDisabled(false);
      assertNotNull(TestUtil.waitFor(() -> findQueueJob()));
      // A concurrent list lets the thread that delivers events add entries while the test thread
      // polls, without locking.
      final List<String> heard = new CopyOnWriteArrayList<String>();
      final IProjectSharedEventListener listener = new IProjectSharedEventListener()
      {
         public void resourceChanged(ISequentialResourceChangeEvent event)
         {
            heard.add("changed");
         }

         public void facetedProjectStatusChanged(boolean isFaceted)
         {
         }
      };
      final Project p = project.getAdapter(Project.class);
      p.addSharedEventListener(listener);
      try
      {
         project.getFile("a.txt").create(new ByteArrayInputStream("a".getBytes()), true, null);
         // The supplier answers null while nothing has been heard, so this passes only once a
         // change event for the new file arrived.
         assertNotNull(TestUtil.waitFor(() -> heard.isEmpty() ? null : heard));
      }
      finally
      {
         // Removing the listener in finally keeps a failed wait from leaving it registered on the
         // project.
         p.removeSharedEventListener(listener);
      }
   }

   /**
    * Job.getJobManager().find(null) returns every job; a job in state NONE is neither scheduled
    * nor running and is skipped, and the first match by the localised queue job name is returned,
    * or null if none is active.
    */
   static Job findQueueJob()
   {
      for (Job job : Job.getJobManager().find(null))
      {
         if (Messages.QueueManagerJob_jobName.equals(job.getName()) && job.getState() != Job.NONE)
         {
            return job;
         }
      }
      return null;
   }
}
