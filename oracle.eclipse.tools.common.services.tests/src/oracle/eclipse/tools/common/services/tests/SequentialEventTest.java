/*
 * Exercises the sequential event service through the DmUtil helpers and the test participants: it
 * creates projects and files, flushes queued events, pauses and restarts the service, and then
 * checks the static records kept by DmCollectionParticipant, DmOrderListener and DmPreLockCommand.
 * Each test that pauses the service restarts it in a finally block so that later tests do not find
 * it paused. The last test drives an AbstractJob whose rule is taken only after the contributed
 * pre-lock commands have run.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.change;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.content;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.events;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.flush;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.concurrency.AbstractJob;
import oracle.eclipse.tools.common.services.tests.dm.DmCollectionParticipant;
import oracle.eclipse.tools.common.services.tests.dm.DmOrderListener;
import oracle.eclipse.tools.common.services.tests.dm.DmPreLockCommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * The sequential event service and the jobs that run contributed pre-lock commands.
 */
public class SequentialEventTest
{
   /**
    * C1: pausing interrupts the command set being run and rolls its transaction back; resuming runs
    * it again.
    */
   @Test
   public void pauseRollsBackTheRunningCommandSetAndResumeRunsItAgain() throws Exception
   {
      // Installed before the project exists, so the command set started for its files meets this
      // gate; the test itself only waits on REACHED_GATE and never counts this latch down.
      DmCollectionParticipant.gate = new CountDownLatch(1);
      final IProject project = createProject("dmPause", "wait.dmref", "x.txt\n");
      // Waits up to 20 seconds for the participant to report that it reached the gate; a timeout
      // returns false and fails here, so the pause below is known to hit a command set that is
      // still running.
      assertTrue(DmCollectionParticipant.REACHED_GATE.await(20, TimeUnit.SECONDS));
      assertTrue(events().safeControlledPause());
      try
      {
         // The artifact for wait.dmref must be absent while the service is paused, showing that
         // the interrupted run's transaction was rolled back rather than committed.
         assertNull(model().queryArtifactByPath(new Path("/dmPause/wait.dmref")));
      }
      finally
      {
         // Restarting in finally keeps a failed assertion from leaving the service paused for the
         // other tests.
         events().restartIfPaused();
      }
      // The referrer link from x.txt to wait.dmref appears only once the restarted service runs
      // the command set again; waitUntil polls for it.
      waitUntil("command set run again", () -> referrers(project.getFile("x.txt")).contains("/dmPause/wait.dmref"));
   }

   /** The commands of one project run by ascending priority value, also when flushed. */
   @Test
   public void runsCommandsInPriorityOrder() throws Exception
   {
      final IProject project = createProject("dmOrder");
      // Flushing before the pause handles the project's creation events first, so the flush inside
      // the pause handles the file creation.
      flush();
      // paused, so that the flush and not the queue job runs the command set
      assertTrue(events().safeControlledPause());
      try
      {
         final IFile file = project.getFile("order.txt");
         change(file, monitor -> file.create(content(""), true, null));
         flush();
      }
      finally
      {
         events().restartIfPaused();
      }
      // RUN must hold exactly these five priority values in ascending order, which shows the
      // command set ran once and sorted by priority.
      assertEquals(Arrays.asList(10, 200, 300, 400, 500), DmOrderListener.RUN);
   }

   /** A project whose services are disabled in its preferences gets no commands. */
   @Test
   public void skipsDisabledProjects() throws Exception
   {
      final IProject project = createProject("dmOff");
      flush();
      // The project is flushed before its services are disabled, so only the file creation below
      // happens while the setting is off.
      Activator.getDefault().getPreferences().getProjectPreferences(project).setDisabled(true);
      final IFile file = project.getFile("x.txt");
      change(file, monitor -> file.create(content(""), true, null));
      flush();
      // The file created after disabling must not reach the collection participant.
      assertFalse(DmCollectionParticipant.COLLECTED.contains(file));
   }

   /** C2: an AbstractJob runs the contributed pre-lock commands before it takes its rule. */
   @Test
   public void jobRunsPreLockCommandsBeforeTakingItsRule() throws Exception
   {
      final IProject project = createProject("dmJob");
      final StringBuilder ranWith = new StringBuilder();
      // runAfterCommands records the scheduling rule held while the job body runs, and
      // isIncrementalJob returning true is reported to the pre-lock commands.
      final AbstractJob job = new AbstractJob("dm job", project)
      {
         @Override
         protected IStatus runAfterCommands(IProgressMonitor monitor)
         {
            ranWith.append(Job.getJobManager().currentRule());
            return Status.OK_STATUS;
         }

         @Override
         protected boolean isIncrementalJob()
         {
            return true;
         }
      };
      // A delayed rule is not held while the pre-lock commands run and is taken before
      // runAfterCommands.
      job.setDelayedRule(project);
      job.schedule();
      job.join();
      assertTrue(job.getResult().isOK());
      // "held=null" shows the pre-lock command ran with no rule held, and "incremental=true"
      // carries the job's isIncrementalJob answer.
      assertTrue(DmPreLockCommand.CALLS.contains(project + " incremental=true held=null"));
      // The body saw the project as the current rule, so the delayed rule was acquired after the
      // commands ran.
      assertEquals(project.toString(), ranWith.toString());
   }
}
