package oracle.eclipse.tools.common.services.tests.dm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A client's pre-lock command for projects named "dmJob*" (plugin.xml): records the rule it is given,
 * whether the job is incremental and whether the calling thread already holds a rule.
 */
public class DmPreLockCommand implements PreLockCommand
{
   public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

   @Override
   public void execute(ISchedulingRule rule, boolean isIncrementalBuild)
   {
      // Records the rule's string form and the rule the current thread holds; "held=null" means
      // the caller holds no rule when this runs.
      CALLS.add(rule + " incremental=" + isIncrementalBuild + " held=" + Job.getJobManager().currentRule());
   }
}
