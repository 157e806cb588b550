/*
 * Runs the queued commands of one CommandSet inside a single workspace operation, one project
 * after another. For each project taken from the set, it keeps a cloned checkpoint, opens a
 * transaction and waits until the project's scheduling rule is free. It then runs the pre-lock
 * extension commands and polls the project's queue between BEFORE_UPDATE and UPDATED
 * dependency-model events. A status code of 2048 marks an interrupt: the checkpoint goes back into
 * the set, the transaction is rolled back and the job returns. A canceled monitor also rolls back;
 * otherwise each project's transaction is committed.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;
import oracle.eclipse.tools.common.services.concurrency.internal.ConcurrencyCommandExtensionReader;
import oracle.eclipse.tools.common.services.dependency.model.DependencyModelEvent;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.dependency.model.internal.ProjectLoadCommand;
import oracle.eclipse.tools.common.services.dependency.model.internal.ResourceSetCommand;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.TransactionalJob;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

final class CommandSetJob extends TransactionalJob {
   private final CommandSet commandSet;
   private final Workspace workspace;
   private final String LOG_PREFIX;

   public CommandSetJob(CommandSet commandSet) {
      super(Messages.CommandSetJob_jobName);
      this.commandSet = commandSet;
      this.workspace = (Workspace) ResourcesPlugin.getWorkspace();
      LOG_PREFIX = this.getClass().getSimpleName() + " ";
   }

   /**
    * Returns the collected cancel statuses when every project finishes. It returns CANCEL_STATUS,
    * or an OK status with code 2048, when it stops early, and the status of a CoreException thrown
    * by the workspace calls.
    */
   protected IStatus run(IProgressMonitor monitor) {
      MultiStatus runStatus = new MultiStatus(
            "oracle.eclipse.tools.common.services", IStatus.OK, "", null);

      int depth = 0;
      try {
         try {
            // The workspace operation is opened before any project is taken, and the outer finally
            // ends it. beginUnprotected returns the nesting depth that endUnprotected needs later.
            workspace.prepareOperation(null, monitor);
            workspace.beginOperation(true);
            depth = workspace.getWorkManager().beginUnprotected();

            // overallStartTime is a static field shared through QueueManagerJob, so only the first
            // traced job that finds it at zero sets it.
            if (TraceOptions.APPXRAY_PERF
                  && QueueManagerJob.overallStartTime == 0)
            {
               QueueManagerJob.overallStartTime = System.currentTimeMillis();
            }

            CommandSet.ProjectCommandSet pcs = null;
            // getNext removes the entry, so a project handled here is not seen again unless
            // returnCommandSet puts it back.
            while (((pcs = commandSet.getNext()) != null)) {
               // The clone must be taken before polling, because polling empties the queue in pcs.
               // The clone keeps every command, so an interrupted project can run again from its
               // first command.
               final CommandSet.ProjectCommandSet checkpointPCS = pcs.clone();
               boolean isInterrupted = false;

               // Each project gets its own transaction, which the finally below ends with either a
               // rollback or a commit.
               startTransaction();

               try {
                  IProject project = pcs.getProject();
                  String projectName = null;

                  // This only waits for the rule to be free; the rule is released before any
                  // command runs.
                  touchRule(project, monitor);

                  long startTime = 0;
                  
                  if (TraceOptions.APPXRAY_PERF) {
                     projectName = project.getName();
                     startTime = System.currentTimeMillis();
                  }
                  
                  runPreLockCommands(project);

                  if (TraceOptions.APPXRAY_PERF) {
                     long totalTime = System.currentTimeMillis() - startTime;
                     TraceOptions.log(new StringBuilder(LOG_PREFIX)
                         .append("end runPreLockCommands() for ")
                         .append(projectName)
                         .append(" with time, ")
                         .append(totalTime)
                         .toString());
                  }
                  
                  boolean isCanceled = false;

                  try {
                     // Listeners get BEFORE_UPDATE before the first command and UPDATED from the
                     // finally, so the UPDATED event is sent even when a command interrupts.
                     DependencyModelManager.getInstance().getModel()
                           .updateListeners(
                                 new DependencyModelEvent(
                                       DependencyModelEvent.EVENT_TYPE.BEFORE_UPDATE, project));

                     PriorityBlockingQueue<ICommand> commands = pcs
                           .getCommands();

                     // The loop stops when the queue is empty or when a command or the monitor
                     // signals cancel; commands still in the queue at that point are not run.
                     while (!commands.isEmpty() && !isCanceled) {
                        ICommand command = commands.poll();

                        if (TraceOptions.APPXRAY_COMMANDSET
                              && command instanceof ResourceSetCommand) {
                           TraceOptions.log("CommandSetJob just before runCommand..");
                           ((ResourceSetCommand) command)
                                 .printChangedResources();
                        }

                        IStatus status = runCommand(command, monitor);

                        // Code 2048 is the interrupt marker that SafeRunnable.handleException
                        // sets. Throwing an InterruptedException again sends control to the catch
                        // that requeues the checkpoint.
                        if (status != null
                              && status.getCode() == 2048)
                        {
                           throw new InterruptedException(status.getMessage());
                        }
                        else if (status != null
                              && status.getSeverity() == Status.CANCEL)
                        {
                           // A command that returns a cancel status ends this project's loop.
                           // Unless the monitor is also canceled, the transaction is then
                           // committed and the next project is taken.
                           runStatus.add(status);
                           isCanceled = true;
                        }
                        else if (monitor.isCanceled()) {
                           // When the monitor is canceled after a command, CANCEL_STATUS is
                           // recorded, and so is the command's own status if it is not OK.
                           isCanceled = true;
                           runStatus.add(Status.CANCEL_STATUS);
                           if (TraceOptions.APPXRAY_LOCKS) {
                              TraceOptions
                                    .log("QueueManagerJob monitor was canceled, status appended");
                           }
                           if (status != null && !status.isOK()) {
                              runStatus.add(status);
                           }

                        }
                     }
                  } finally {
                     DependencyModelManager.getInstance().getModel()
                           .updateListeners(
                                 new DependencyModelEvent(
                                       DependencyModelEvent.EVENT_TYPE.UPDATED, project));
                  }
               } catch (InterruptedException ie) {
                  isInterrupted = true;
                  // The untouched checkpoint replaces the partly drained queue, so this command
                  // set holds the whole project again.
                  commandSet.returnCommandSet(checkpointPCS);
                  if (TraceOptions.APPXRAY_LOCKS) {
                     TraceOptions.log(
                        "QueueManagerJob caught interrupted exception", ie);
                  }
                  workspace.getWorkManager().operationCanceled();
               } finally {
                  // A rollback happens only for a canceled monitor or an interrupt; a cancel that
                  // comes only through a command's status is committed.
                  if (monitor.isCanceled() || isInterrupted) {
                     rollbackTransaction();

                     if (TraceOptions.APPXRAY_LOCKS) {
                        TraceOptions
                              .log("QueueManagerJob monitor was canceled, rollback completed");
                     }
                  } else {
                     commitTransaction();
                  }
                  // Returning from the finally ends the job after the first interrupted or
                  // canceled project; projects not yet taken stay in the command set.
                  if (isInterrupted) {
                     return new Status(IStatus.OK,
                        "oracle.eclipse.tools.common.services",
                        2048,
                        "", null);
                  }
                  else if (monitor.isCanceled()) {
                     return Status.CANCEL_STATUS;
                  }
               }
            }
         } catch (OperationCanceledException e) {
            if (TraceOptions.APPXRAY_LOCKS) {
               TraceOptions
                     .log("QueueManagerJob caught operation canceled exception", e);
            }
            // touchRule rethrows OperationCanceledException here when the monitor is canceled; the
            // workspace calls can also throw it.
            workspace.getWorkManager().operationCanceled();
            return Status.CANCEL_STATUS;
         } finally {
            if (TraceOptions.APPXRAY_PERF) {
               TraceOptions.log(new StringBuilder(LOG_PREFIX)
               .append("completed with ovarall total running time, ")
               .append(System.currentTimeMillis() - QueueManagerJob.overallStartTime) 
               .toString());
            }
            // Every exit path passes through here, including the early returns above. The work
            // manager is told of a cancel, the unprotected depth is restored and the operation is
            // ended.
            if (monitor.isCanceled())
               workspace.getWorkManager().operationCanceled();
            if (depth >= 0)
               workspace.getWorkManager().endUnprotected(depth);
            workspace.endOperation(null, false);
         }
      } catch (CoreException ce) {
         // A CoreException from the workspace operation calls becomes the job's result.
         return ce.getStatus();
      }

      return runStatus;
   }

   /**
    * Runs a command using an SafeRunner to mitigate any exceptions thrown by
    * plug-in extensions.
    */
   private final IStatus runCommand(ICommand command, IProgressMonitor monitor) {
      // Timing is logged only for ProjectLoadCommand instances, and only when performance tracing
      // is on.
      final boolean shouldPerfTrace = TraceOptions.APPXRAY_PERF && command instanceof ProjectLoadCommand;
      long timestamp = 0;
      String projectName = null;
      if (shouldPerfTrace) {
         projectName = command.getProject().getName();
      }

      SafeRunnable runnable = new SafeRunnable(command, getCurrentTransaction());
      runnable.setProgressMonitor(ProgressMonitorUtil.submon(monitor, 1));

      if (shouldPerfTrace) {
         TraceOptions.log(new StringBuilder(LOG_PREFIX)
            .append("begin runAfterCommands() for ")
            .append(projectName)
            .toString());
         timestamp = System.currentTimeMillis(); // capture the start time...
      }

      try {
         SafeRunner.run(runnable);
      } finally {
         if (shouldPerfTrace) {
            long totalTime = System.currentTimeMillis() - timestamp;
            TraceOptions.log(new StringBuilder(LOG_PREFIX)
               .append("end runAfterCommands() for ")
               .append(projectName)
               .append(" with time, ")
               .append(totalTime)
               .toString());
         }
      }

      return runnable.getStatus();
   }
   
   /**
    * Runs every PreLockCommand registered for the project, in the set's iteration order. An
    * InterruptedException from one of them skips the rest and the project's commands, and the
    * caller handles it like an interrupted command.
    */
   private final void runPreLockCommands(IProject project) 
      throws InterruptedException {
      // Run pre-lock commands...
      Set<PreLockCommand> commands = ConcurrencyCommandExtensionReader
            .getCommands(project);

      for (PreLockCommand command : commands) {
         command.execute(project, false);
      }
   }

   private void startRule(IProject project, IProgressMonitor monitor) {
      Job.getJobManager().beginRule(project, monitor);
   }

   private void endRule(IProject project) {
      Job.getJobManager().endRule(project);
   }

   /**
    * endRule runs in the finally even when beginRule throws, because the job manager requires an
    * endRule for every beginRule call.
    */
   private void touchRule(IProject project, IProgressMonitor monitor) throws InterruptedException {
      try {
         startRule(project, monitor);
      }
      catch (OperationCanceledException e) {
         // beginRule reports an interrupt while waiting as a cancel; with the monitor not canceled
         // it is passed on as the interrupt, so the project's commands are returned and run again
         if (!monitor.isCanceled()) {
            throw new InterruptedException();
         }
         throw e;
      }
      finally {
         endRule(project);
      }
   }

   /**
    * Jobs are grouped by the CommandSet instance, so a family query with that same set finds this
    * job.
    */
   public boolean belongsTo(Object family) {
      if (family == commandSet) {
         return true;
      }
      return false;
   }

   /**
    * The job needs to run or be scheduled only while the set still has projects.
    */
   public boolean shouldRun() {
      if (commandSet.numProjects() != 0)
         return true;

      return false;
   }

   public boolean shouldSchedule() {
      return shouldRun();
   }

   /**
    * Adapts an ICommand to SafeRunner and keeps the resulting status. setProgressMonitor must be
    * called before run, because run reads the monitor without checking for null.
    */
   private static class SafeRunnable implements ISafeRunnable {
      private final ICommand command;
      private final ITransactionContext context;
      private IStatus status = null;
      private IProgressMonitor monitor = null;

      private SafeRunnable(ICommand command, ITransactionContext context) {
         this.command = command;
         this.context = context;
      }

      public void run() throws Exception {
         if (monitor.isCanceled()) {
           status = new Status(IStatus.CANCEL, "oracle.eclipse.tools.common.services", "");
         }
         else {
            status = command.execute(monitor, context, true);
         }
      }

      public IStatus getStatus() {
         return status;
      }

      public void handleException(Throwable exception) {
         // An InterruptedException becomes an OK status with code 2048, which CommandSetJob.run
         // turns back into an interrupt. OperationCanceledException maps to CANCEL severity and
         // any other exception to ERROR.
         if (exception instanceof InterruptedException) {
            status = new Status(IStatus.OK, "oracle.eclipse.tools.common.services",
                  2048,
                  exception.getMessage(), exception);
         }
         else if (exception instanceof OperationCanceledException) {
            status = new Status(IStatus.CANCEL, "oracle.eclipse.tools.common.services",
                  exception.getMessage(), exception);
         }
         else {
            status =  new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services",
               exception.getMessage(), exception);
         }
      }

      public void setProgressMonitor(IProgressMonitor monitor) {
         this.monitor = monitor;
      }
   }
}
