/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Progress monitor calls that accept a null monitor.
 */
public final class ProgressMonitorUtil
{
   private ProgressMonitorUtil()
   {
   }

   public static void beginTask(IProgressMonitor monitor, int totalWork)
   {
      beginTask(monitor, "", totalWork); //$NON-NLS-1$
   }

   public static void beginTask(IProgressMonitor monitor, String name, int totalWork)
   {
      if (monitor != null)
      {
         monitor.beginTask(name, totalWork);
      }
   }

   public static void worked(IProgressMonitor monitor, int work)
   {
      if (monitor != null)
      {
         monitor.worked(work);
      }
   }

   public static void done(IProgressMonitor monitor)
   {
      if (monitor != null)
      {
         monitor.done();
      }
   }

   /**
    * A child monitor standing for the given ticks of the parent's task; a monitor that reports
    * nowhere when the parent is null.
    */
   @SuppressWarnings("deprecation")
   public static IProgressMonitor submon(IProgressMonitor monitor, int ticks)
   {
      return monitor == null ? new NullProgressMonitor() : new SubProgressMonitor(monitor, ticks);
   }
}
