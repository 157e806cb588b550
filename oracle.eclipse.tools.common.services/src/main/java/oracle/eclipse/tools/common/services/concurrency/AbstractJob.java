package oracle.eclipse.tools.common.services.concurrency;

import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.concurrency.internal.ConcurrencyCommandExtensionReader;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job implementation that runs the contributed {@link PreLockCommand}s before acquiring its
 * delayed scheduling rule and then runs {@link #runAfterCommands(IProgressMonitor)} inside a
 * workspace operation.
 */
public abstract class AbstractJob extends Job {
    /**
     * Cast to the internal Workspace class so the job can open and close a workspace operation and
     * reach its work manager directly.
     */
    private final Workspace workspace;
    /**
     * Null until setDelayedRule is called. The Job's own rule must stay unset, because run()
     * rejects any rule set through setRule().
     */
    private ISchedulingRule delayedRule = null;
    private final IProject project;
    
    /**
     * Constructor
     * @param name name for this job (only for JobManager)
     * @param project project that is conducting the mod, and must provide the {@link PreLockCommand} extension.
     */
    public AbstractJob(String name, IProject project) {
        super(name);
        
        workspace = (Workspace) ResourcesPlugin.getWorkspace();
        this.project = project;
    }

    /**
     * Final, so subclasses supply their work through runAfterCommands. That keeps the order fixed:
     * pre-lock commands first, then the delayed rule, then the workspace operation.
     */
    @Override
    public final IStatus run(final IProgressMonitor monitor) {
        // A rule set through setRule would already be held while the pre-lock commands run. That
        // defeats the point of running them before the lock.
        if (getRule() != null) {
            throw new IllegalStateException("Use setDelayedRule() instead of setRule()");
        }
        
        try {
            ProgressMonitorUtil.beginTask(monitor,100);

            // The rule is acquired and released at once. This waits until no conflicting job holds
            // it, without keeping it during the pre-lock commands; endRule runs even when the wait
            // is canceled.
            try {
                Job.getJobManager().beginRule(delayedRule, monitor);
            }
            finally {
                Job.getJobManager().endRule(delayedRule);
            }
            // Stays -1 unless beginUnprotected succeeds. The finally block uses that to skip
            // endUnprotected when the operation never got that far.
            int depth = -1;
            try {
                try {
                    long time = 0;
                    if (TraceOptions.APPXRAY_PERF) {
                        time = System.currentTimeMillis();

                        TraceOptions.log(
                                new StringBuilder().append(
                                        this.getClass()
                                                .getSimpleName())
                                        .append(
                                                " begin runPreLockCommands() for ")
                                        .append(project.getName())
                                        .toString());
                    }
                    // Each contributed command receives the rule before the job holds it, along
                    // with whether this is an incremental job.
                    runPreLockCommands();
                    if (TraceOptions.APPXRAY_PERF) {
                        long total = (System.currentTimeMillis() - time);
                        TraceOptions.log(new StringBuilder().append(
                                this.getClass().getSimpleName()).append(
                                " end runPreLockCommands() for ").append(
                                project.getName()).append(
                                " with time, ").append(total).toString());
                    }
                }
                catch (InterruptedException ie) {
                    // An interrupted pre-lock command is logged but does not stop the job.
                    LoggingService.logException("oracle.eclipse.tools.common.services", ie);
                    // continue with job running, despite the pre-lock commands having failed
                }

                try {
                    // The rule is acquired here and held until the finally block, so
                    // runAfterCommands always runs under it.
                    Job.getJobManager().beginRule(delayedRule, monitor);
                    
                    // Preparing and beginning the operation makes runAfterCommands run as a
                    // workspace operation. endOperation in the finally block closes it even on
                    // failure.
                    workspace.prepareOperation(null, monitor); 
                    workspace.beginOperation(true);

                    depth = workspace.getWorkManager().beginUnprotected();
                    
                    long time = 0;
                    if (TraceOptions.APPXRAY_PERF) {
                        time = System.currentTimeMillis();
                        
                        TraceOptions.log(
                                new StringBuilder().append(
                                        this.getClass()
                                                .getSimpleName())
                                        .append(
                                                " begin runAfterCommands() for ")
                                        .append(project.getName())
                                        .toString());
                    }
                    
                    // 99 of the 100 ticks begun above go to the subclass work.
                    IStatus runAfterCmds = runAfterCommands(ProgressMonitorUtil.submon(monitor, 99));
                    if (TraceOptions.APPXRAY_PERF) {
                        long total = (System.currentTimeMillis()-time);
                        TraceOptions.log(new StringBuilder().append(
                                this.getClass().getSimpleName()).append(
                                " end runAfterCommands() for ").append(
                                project.getName()).append(
                                " with time, ").append(total).toString());
                    }
                    return runAfterCmds;
                }
                catch (OperationCanceledException oce) {
                    // The work manager is told of the cancel before endOperation runs in the
                    // finally block.
                    workspace.getWorkManager().operationCanceled();
                    return Status.CANCEL_STATUS;
                }
                finally {
                    // Guards against unbalancing the work manager when an earlier step threw
                    // before beginUnprotected returned.
                    if (depth >= 0)
                        workspace.getWorkManager().endUnprotected(depth);
                    workspace.endOperation(null, false);
                    Job.getJobManager().endRule(delayedRule);
                }
            }
            catch (CoreException ce) {
                // A CoreException from the workspace calls or from runAfterCommands becomes the
                // job's result status, not an exception.
                return ce.getStatus();
            }
        }
        finally {
            ProgressMonitorUtil.done(monitor);
        }
    }
    
    /**
     * Run the commands that follow the pre-lock commands, while holding the delayed rule
     * inside a workspace operation.
     * 
     * @param monitor monitor to check for cancellation and report status to
     * @return status of the post-mod commands
     * @throws CoreException if the commands fail
     */
    protected abstract IStatus runAfterCommands(IProgressMonitor monitor) throws CoreException;

    /**
     * Set delayed rule
     * @param rule
     */
    public void setDelayedRule(ISchedulingRule rule) {
        // Must be set before the job runs. With a null rule, beginRule and endRule acquire
        // nothing.
        this.delayedRule = rule;
    }
    
    private final void runPreLockCommands() throws InterruptedException {
        // The commands are resolved fresh on every run, so enablement is evaluated against the
        // project's current state.
        Set<PreLockCommand> commands = ConcurrencyCommandExtensionReader.getCommands(project);
        for (PreLockCommand command : commands) {
            command.execute(delayedRule, isIncrementalJob());
        }
    }

    /**
     * Job should return true if it is invoked by an incremental build. The value is passed to each
     * {@link PreLockCommand} that runs before the start of the job.
     * <p>
     * Note that default is false.
     * @return true if this job is invoked by an incremental build, false otherwise (default). 
     */
    protected boolean isIncrementalJob() {
        return false;
    }
}
