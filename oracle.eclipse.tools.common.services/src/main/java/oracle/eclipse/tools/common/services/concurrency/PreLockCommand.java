package oracle.eclipse.tools.common.services.concurrency;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A command contributed through the concurrency command extension point that runs before an
 * {@link AbstractJob} acquires its delayed rule.
 */
public interface PreLockCommand {
    /**
     * Execute this command before the job acquires its delayed rule.
     * @param rule the delayed rule of the job
     * @throws InterruptedException if the command is interrupted
     * @param isIncrementalBuild true if the job has been submitted as part of an incremental build
     */
    public abstract void execute(ISchedulingRule rule, boolean isIncrementalBuild) throws InterruptedException;
}
