package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import oracle.eclipse.tools.common.services.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * While the plug-in runs, the SSE model manager waits 30 s (or the override) during concurrent loads; the
 * previous value comes back when it stops.
 */
public class ModelManagerTimeoutTest
{
   private static final String KEY = "modelmanager.maxWaitDuringConcurrentLoad";

   private static final String OVERRIDE = "oracle.eclipse.tools.webtier.modelmanager.timeout.override";

   @Test
   public void timeoutIsSetWhileRunningAndRestoredAfterStop() throws Exception
   {
      final IEclipsePreferences sse = InstanceScope.INSTANCE.getNode("org.eclipse.wst.sse.core");
      final Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
      // The plug-in started with the test run has already set the value to 30000.
      assertEquals(30000, sse.getInt(KEY, -1));
      bundle.stop();
      // A value of our own is set while the plug-in is stopped, so each stop must bring back
      // exactly this value.
      sse.putInt(KEY, 1234);
      try
      {
         start(bundle);
         assertEquals(30000, sse.getInt(KEY, -1));
         bundle.stop();
         assertEquals(1234, sse.getInt(KEY, -1));

         // The override is set before the start, since the start is when the plug-in applies it.
         System.setProperty(OVERRIDE, "45000");
         start(bundle);
         assertEquals(45000, sse.getInt(KEY, -1));
         bundle.stop();
         assertEquals(1234, sse.getInt(KEY, -1));
      }
      finally
      {
         System.clearProperty(OVERRIDE);
         // Removing the key and restarting leaves the plug-in running for the tests that follow.
         sse.remove(KEY);
         start(bundle);
      }
   }

   /**
    * Starts the plug-in and waits for its event managers, which it starts from a bundle listener once it is
    * active: a stop before then races with their start.
    */
   private static void start(Bundle bundle) throws Exception
   {
      bundle.start(Bundle.START_TRANSIENT);
      // A stop issued before the queue job exists would race with the event managers' start.
      assertNotNull(TestUtil.waitFor(() -> ActivatorTest.findQueueJob()));
   }
}
