package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.flush;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.tests.dm.DmCollectionParticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The next session of a client on a saved workspace (application "persistence", run by ModelPersistenceTest
 * as a second host): once the plug-in has loaded the projects named as arguments (their project.num is
 * gone), writes for each "name [sorted referrers of b.txt]", plus " collected" when a.dmref was collected in this
 * session, to result.txt in the workspace.
 */
public class PersistenceClient implements IApplication
{
   @Override
   public Object start(IApplicationContext context) throws Exception
   {
      final StringBuilder result = new StringBuilder();
      // These are the project names given after -application, here "dmPs1" and "dmPs2".
      for (String name : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))
      {
         final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
         final File saveNumber = Activator.getDefault().getStateLocation().append(name).append("project.num").toFile();
         // project.num disappears once the plug-in has read the project's saved state.
         waitUntil("project loaded", () -> !saveNumber.exists());
         // Flushing lets the restored pending commands take effect before the referrers are
         // queried.
         flush();
         // A TreeSet sorts the referrers, so the line does not depend on the order of the model's
         // set.
         result.append(name).append(' ').append(new TreeSet<String>(referrers(project.getFile("b.txt"))))
               .append(DmCollectionParticipant.COLLECTED.contains(project.getFile("a.dmref")) ? " collected" : "")
               .append('\n');
      }
      // The file goes to the root of the copied workspace, where ModelPersistenceTest reads it.
      Files.writeString(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("result.txt").toFile().toPath(),
            result);
      // Returning ends the host, which is what the test's waitFor is waiting for.
      return EXIT_OK;
   }

   @Override
   public void stop()
   {
   }
}
