package oracle.eclipse.tools.common.services.resources.internal;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Runs CommandSets taken from the sequential event manager one at a time, spreading each over up
 * to MAX_JOBS worker jobs, and can be paused, resumed or shut down from other threads.
 */
class QueueManagerJob extends Job {
  
  /**
   * Number of jobs to execute simultaneously.
   */
  private static final int MAX_JOBS = 5;
  
  // using volatile and AtomicBoolean for shutting down jobs for efficient
  // non-locking/blocking access
  /**
   * Used to gracefully shutdown the queue manager job
   */
  private volatile AtomicBoolean isShuttingDown = new AtomicBoolean(false);

  /**
   * The sequential event manager associated with this queue.
   */
  private final SequentialEventManager seqManager;
  
  /**
   * Used to pause and resume this job without any problems associated with using Job.sleep().
   */
  private final Lock pauseLock = new ReentrantLock();
  private final Condition unPaused = pauseLock.newCondition();
  private volatile boolean isPaused = false;
  
  /**
   * Used to prevent concurrent queue execution.
   */
  private final ReentrantLock executingLock = new ReentrantLock();
  
  /**
   * Used to identify ourselves for Job manager.
   */
  private static final Object FAMILY = new Object();
  
  /**
   * For information only
   */
  static volatile long overallStartTime = 0;

  /**
   * Typically this is null.
   * Holds the CommandSet whose execution did not complete (e.g., it was interrupted),
   * so that it is executed again on the next pass.
   */
  private CommandSet runningCommandSet = null;
  
  QueueManagerJob(final SequentialEventManager seqManager) {
    super(Messages.QueueManagerJob_jobName);
    
    setSystem(true);
    this.seqManager = seqManager;
  }

  public void shutDown() {
    isShuttingDown.set(true);
    interrupt();
    
    try {
      Job.getJobManager().join(FAMILY, null);
    }
    catch (InterruptedException ie) {
      // ignore
    }
  }
  
  /**
   * Marks this job as paused. This method does not wait, so it may take some time for the job to actually pause itself.
   */
  private void pause() {
    pauseLock.lock();
    try{
      isPaused = true;
    }
    finally {
      pauseLock.unlock();
    }
  }
  
  private void unpause() {
    pauseLock.lock();
    try{
      isPaused = false;
      unPaused.signal();
    }
    finally {
      pauseLock.unlock();
    }
  }
  
  /**
   * Interrupts the queue manager job thread.
   */
  private void interrupt() {
    final Thread thisJobThread = getThread();
    if ( thisJobThread != null ) {
      thisJobThread.interrupt();
    }
  }
  

  /**
   * Returns the command set that was paused while it was running.
   * @return possibly null
   */
  CommandSet getPausedCommandSet() {
    return runningCommandSet;
  }
  
  @Override
  protected IStatus run(final IProgressMonitor monitor) {
      while ( true ) {
        if ( isShuttingDown.get() ) {
          // Clearing the flag before returning lets a later schedule of this job run again instead
          // of exiting at once.
          synchronized ( this ) {
            isShuttingDown.set(false);
            return Status.CANCEL_STATUS;
          }
        }
        
        try {
          // for those times when we are being paused, wait here
          pauseLock.lock();
          try {
            while ( isPaused ) {
              unPaused.await();
            }
          }
          catch ( InterruptedException ie ) {
            // An interrupt while paused only restarts the loop, so the shutdown flag is checked
            // again before waiting once more.
            continue;   // from the while loop
          }
          finally {
            pauseLock.unlock();
          }
          
          if ( TraceOptions.APPXRAY_LOCKS ) {
            TraceOptions.log("QueueManagerJob about to acquire executingLock interruptibly");
          }
          
          try {
            // Interruptible so that pause and shutdown requests can pull this thread out while
            // another thread holds the lock.
            executingLock.lockInterruptibly();
          }
          catch ( InterruptedException ie ) {
            continue; // from while loop
          }
          
          try {
            if ( TraceOptions.APPXRAY_LOCKS ) {
              TraceOptions.log("QueueManagerJob acquired executingLock interruptibly");
            }
  
            // A CommandSet left over from an interrupted pass is run again before anything new is
            // taken from the queue.
            if ( runningCommandSet == null ) {
              try {
                runningCommandSet = seqManager.takeCommandSet();
              }
              catch ( InterruptedException ie ) {
                continue; // from while loop
              }
              if ( TraceOptions.APPXRAY_COMMANDSET && runningCommandSet != null ) {
                TraceOptions.log("QueueManagerJob removed - " + runningCommandSet + " SequentialEventManager's commandQueue");
              }
            }
            
            // An empty set counts as finished; a set whose jobs were interrupted or canceled is
            // kept and retried on the next pass.
            if ( runningCommandSet != null && 
                 (runningCommandSet.isEmpty() || executeCommandSetJobs(runningCommandSet, monitor))) {
              runningCommandSet = null;
            }
          }
          finally {
            if ( TraceOptions.APPXRAY_LOCKS ) {
              TraceOptions.log("QueueManagerJob executingLock is locked, about to release");
            }
            executingLock.unlock();
            if ( TraceOptions.APPXRAY_LOCKS ) {
              TraceOptions.log("QueueManagerJob released executingLock");
            }
          }
        }
        finally {
          if ( monitor != null ) {
            // compareAndSet from false only ever turns shutdown on here, so a cancel request is
            // never lost by this write.
            isShuttingDown.compareAndSet(false, monitor.isCanceled());
          }
        }
      }   
  }

  
  /**
   * Pauses this job and interrupts worker jobs. Non-blocking, return the current status of worker jobs.
   * @return true if workers are not currently executing, false otherwise
   */
  boolean pauseNoWait() {
    // Pause first, then interrupt, so the interrupted thread finds isPaused set when it loops back
    // to the pause check.
    pause(); // non-blocking
    interrupt();

    // although there is not guarantee someone has acquired the lock, at least we know the workers are being interrupted
    return !executingLock.isLocked(); 
  }
  
  /**
   * Pauses this job, interrupts it and then blocks until the executingLock is acquired,
   * so that no CommandSet is processed until restartJobExecution() is called.
   */
  void pauseJobExecution() {
    pause(); // non-blocking
    interrupt();

    if ( TraceOptions.APPXRAY_LOCKS ) {
      TraceOptions.log("QueueManagerJob pauseJobExecution about to acquire executingLock");
    }
    
    // Blocks until the running pass releases the lock; the caller then holds it and must call
    // restartJobExecution to let work go on.
    executingLock.lock();
    
    if ( TraceOptions.APPXRAY_LOCKS ) {
      TraceOptions.log("QueueManagerJob pauseJobExecution aquired executingLock");
    }
  }
  
  
  /**
   * Pauses this job and attempts to acquire the executing lock, waiting at most 30 seconds for it.
   * @return false if lock could not be acquired, true otherwise
   */
  boolean safeControlledPause() {
    pause(); // non-blocking
    interrupt();

    if ( TraceOptions.APPXRAY_LOCKS ) {
      TraceOptions.log("QueueManagerJob safeControlledPause about to acquire executingLock");
    }
    
    boolean lockAcquired = false;
    try {
      // A false result means the lock is not held by this thread, so restartJobExecution will only
      // unpause.
      lockAcquired = executingLock.tryLock(30, TimeUnit.SECONDS); // somewhat arbitrary amount of time
    }
    catch ( InterruptedException ie ) {
      lockAcquired = false;
    }
    
    if ( TraceOptions.APPXRAY_LOCKS ) {
      TraceOptions.log("QueueManagerJob safeControlledPause aquired executingLock -" + String.valueOf(lockAcquired) );
    }
    
    return lockAcquired;
  }
  
  /**
   * Undoes any of the pause methods; unpause runs before the lock is released so the loop does not
   * block again on isPaused.
   */
  void restartJobExecution() {
    try {
      unpause();
    }
    finally {
      // the lock is released only if it is held by the caller
      if ( executingLock.isHeldByCurrentThread() ) {
        if ( TraceOptions.APPXRAY_LOCKS ) {
          TraceOptions.log("QueueManagerJob restartJobExecution executingLock is locked about to release");
        }
        executingLock.unlock();
        if ( TraceOptions.APPXRAY_LOCKS ) {
          TraceOptions.log("QueueManagerJob restartJobExecution executingLock released");
        }
      }
      else {
        if ( TraceOptions.APPXRAY_LOCKS ) {
          TraceOptions.log("QueueManagerJob restartJobExecution executingLock was unlocked");
        }
      }
    }
  }

  @Override
  public boolean belongsTo(Object family) {
    if ( family == FAMILY ) {
      return true;
    }
    
    return false;
  }

  /**
   * Starts up to MAX_JOBS jobs and waits for them to complete.
   * @param commandSet must not be null
   * @param monitor for canceling job before starting
   * @return false if interrupted or canceled
   */
  private boolean executeCommandSetJobs(CommandSet commandSet, IProgressMonitor monitor) {
    // One worker per project, capped at MAX_JOBS; for example 3 projects give 3 jobs and 12
    // projects give 5. With zero projects the latch starts at zero and await returns at once.
    final int numJobs = Math.min(MAX_JOBS, commandSet.numProjects());
    // latch to track the completion of the CommandSetJob for this CommandSet
    CountDownLatch latch = new CountDownLatch(numJobs);
    CountDownLatchJobListener latchModifier = new CountDownLatchJobListener(latch);
    // progress group to show users a meaningful name in the Progress views
    final IProgressMonitor pm = Job.getJobManager().createProgressGroup();
    try {
      pm.beginTask(Messages.QueueManagerJob_progressGroupName, 100);

      for ( int i=0; i < numJobs; i++ ) {
        if ( TraceOptions.APPXRAY_COMMANDSET ) {
          TraceOptions.log("QueueManagerJob creating and running commandSet job for " + commandSet);
        }
        final CommandSetJob job = new CommandSetJob(commandSet);
        // Once a worker has been canceled the listener refuses new jobs, which are then never
        // scheduled; the latch still counts them, and the find check below ends the wait.
        final boolean success = latchModifier.addJob(job);
        if ( success ) {
          // Each worker takes an even share of the 100 progress units, so 3 jobs get 33 each.
          job.setProgressGroup(pm, 100/numJobs);
          job.setSystem(true); // no progress displayed to the user
          job.schedule();
        }
      }

      boolean done = false;
      do {
        try {
          // The timed wait lets the loop notice a cancel of this job every 30 seconds rather than
          // blocking for good.
          done = latch.await(30, TimeUnit.SECONDS); // come out to check if this job (QueueManagerJob) was canceled
          if ( !done ) {
            // we could be done, maybe something messed up the latch but we ended up executing all of the jobs
            Job[] finds = Job.getJobManager().find(commandSet);
            // No workers for this CommandSet remain with the job manager, so the wait is treated
            // as finished even though the latch has not reached zero.
            if ( finds == null || finds.length == 0 ) {
              done = true; // this was a mismatch between the latch count and the completed jobs so we just mistakenly ended up looping
              LoggingService.logWarning("oracle.eclipse.tools.common.services", "QueueManagerJob mismatch between latch count and completed jobs");
            }
          }
          if ( done ) {
            if ( latchModifier.wasCanceled() ) {
              seqManager.commandCanceled(commandSet);
            }
            else {
              if ( !latchModifier.wasInterrupted()) {
                // if we were interrupted, don't increment sequence. we'll execute the same command set over again when this job is rescheduled
                seqManager.eventProcessed(commandSet.getSequenceNumber());
              }
            }
          }          
        }
        catch ( InterruptedException ie )
        {
          // this job was interrupted (e.g., it was paused or is shutting down), so interrupt the remaining worker jobs
          Job[] finds = Job.getJobManager().find(commandSet);
          if ( finds != null ) {
            for ( Job remainingJob : finds ) {
              // although by now, the last job may be finished or almost finished
              Thread t = remainingJob.getThread();
              if ( t != null ) {
                t.interrupt();
              }
            }
          }
          
          // the jobs cannot be unscheduled from the job manager, so they are allowed to just execute
          
          try {
            // give the interrupted jobs a bounded amount of time to finish
            latch.await(30, TimeUnit.SECONDS);
          } catch (InterruptedException e) {
            // don't really care
          }

          // False leaves runningCommandSet in place, so the same set is run again after the pause
          // or restart.
          return false;
        }
        
        if ( monitor != null ) {
          isShuttingDown.compareAndSet(false, monitor.isCanceled());
        }
        
        if ( done ) {
          break;
        }

      } while ( !isShuttingDown.get() );
    }
    finally {
      pm.done();
    }
    
    // Reached after completion or because shutdown was requested during the wait; a cancel or an
    // interrupted worker makes the caller keep the set.
    return !latchModifier.wasCanceled() && !latchModifier.wasInterrupted();
  }
  
  /**
   * Counts finished workers down on the latch and, once one ends canceled, cancels the others and
   * stops new ones from being added.
   */
  private static final class CountDownLatchJobListener extends JobChangeAdapter
  {
    private final CountDownLatch latch;
    private volatile boolean isCanceled = false;
    private volatile boolean isInterrupted = false;
    // could have used a BlockingQueue but that gains nothing over the use of a sync'ed ArrayList here
    private final ArrayList<Job> jobs = new ArrayList<Job>();
    
    /**
     * NOT thread-safe
     * 
     * @param latch
     */
    public CountDownLatchJobListener(final CountDownLatch latch) {
      this.latch = latch;
    } 
    
    /**
     * Thread-safe, adds the given job to the this listener.
     * @param job
     * @return true if the job was added to this listener, false otherwise, however the job is not canceled
     */
    public boolean addJob(final Job job) {
      synchronized ( jobs ) {
        if ( isCanceled ) {
          return false;
        }
        
        jobs.add(job);
      }
      job.addJobChangeListener(this);
      
      return true;
    }
    
    @Override
    public void done(IJobChangeEvent event) {
      // Sized outside the lock only as a hint; the list is filled inside the synchronized block.
      final ArrayList<Job> jobsToCancel = new ArrayList<Job>(jobs.size());
      synchronized (jobs) {
        latch.countDown();
        jobs.remove(event.getJob());
                
        if ( event.getResult().getSeverity() == IStatus.CANCEL ) {
          this.isCanceled = true;
          
          // cancel all other jobs
          for ( Job job : jobs ) {
            jobsToCancel.add(job);
          }
        }
        
        // status code reported by an interrupted job
        if ( event.getResult().getCode() == 2048 ) {
          this.isInterrupted = true;
        }
      }
      
      // cancel is called outside the lock so no job manager call happens while holding the jobs
      // monitor.
      for ( Job job : jobsToCancel ) {
        job.cancel();
      }
    }
    
    public boolean wasCanceled() {
      synchronized ( jobs ) {
        return this.isCanceled;
      }
    }
    
    public boolean wasInterrupted() {
      synchronized ( jobs ) {
        return this.isInterrupted;
      }
    }
  }
}
