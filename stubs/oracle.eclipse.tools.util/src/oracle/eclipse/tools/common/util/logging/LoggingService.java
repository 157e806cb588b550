/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.common.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

/**
 * Writes messages and exceptions to the log of a plug-in, given by its id or its instance; an id that names no
 * installed bundle is logged to this stand-in bundle's own log.
 */
public final class LoggingService
{
   private LoggingService()
   {
   }

   /**
    * Logs an info entry, only when the platform runs in debug mode.
    */
   public static void logDebug(String pluginId, String message)
   {
      if (Platform.inDebugMode())
      {
         log(pluginId).info(message);
      }
   }

   public static void logError(String pluginId, String message)
   {
      log(pluginId).error(message);
   }

   public static void logWarning(String pluginId, String message)
   {
      log(pluginId).warn(message);
   }

   public static void logException(String pluginId, Throwable t)
   {
      log(pluginId).error(t.toString(), t);
   }

   public static void logException(Plugin plugin, Throwable t)
   {
      plugin.getLog().error(t.toString(), t);
   }

   public static void logException(Plugin plugin, Throwable t, String message)
   {
      plugin.getLog().error(message, t);
   }

   public static void logInfo(Plugin plugin, String message)
   {
      plugin.getLog().info(message);
   }

   private static ILog log(String pluginId)
   {
      final Bundle bundle = Platform.getBundle(pluginId);
      return bundle != null ? Platform.getLog(bundle) : Platform.getLog(LoggingService.class);
   }
}
