package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.change;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.content;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.events;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The dependency model saved with the workspace and read back at the next start (A8), and the
 * serialization helpers it rests on (K1).
 */
public class ModelPersistenceTest
{
   /**
    * A8: a full save writes each project's state and pending commands; the next session on the workspace
    * (a second host run on a copy of it) reads the model back instead of collecting the project again, runs
    * the pending commands, and collects a project whose saved state is damaged.
    */
   @Test
   public void nextSessionReadsTheSavedModel() throws Exception
   {
      // dmPs1 stays intact. dmPs2's saved model is damaged in the copy later on.
      for (String name : new String[] { "dmPs1", "dmPs2" })
      {
         final IProject project = createProject(name, "a.dmref", "b.txt\n", "b.txt", "");
         waitUntil("reference recorded", () -> referrers(project.getFile("b.txt")).contains("/" + name + "/a.dmref"));
      }
      // a change that the paused plug-in has not processed yet is saved as a pending command
      final IFile c = ResourcesPlugin.getWorkspace().getRoot().getProject("dmPs1").getFile("c.dmref");
      // While the plug-in is paused, the creation of c.dmref stays queued, so the save must write
      // it as a pending command.
      events().safeControlledPause();
      try
      {
         change(c, monitor -> c.create(content("b.txt\n"), true, monitor));
         // A full save (true) writes every project's state and commands.
         ResourcesPlugin.getWorkspace().save(true, null);
      }
      finally
      {
         // The plug-in is restarted in finally so that a failure cannot leave it paused for other
         // tests.
         events().restartIfPaused();
      }
      final File model = saved("dmPs1", "project.num", ".artifact.sjo");
      final File commands = saved("dmPs1", "command.num", ".command.sjo");
      assertTrue(model.isFile() && commands.isFile());

      // the next session runs on a copy of the workspace, with dmPs2's saved model damaged
      final Path workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
      // The copy is taken after the save, so it holds the state files. It goes beside the
      // workspace, outside the tree being copied.
      final Path copy = copy(workspace, Files.createTempDirectory(workspace.getParent(), "dmPs"));
      // Three bytes replace dmPs2's saved model, so the next session cannot read it and has to
      // collect dmPs2 again.
      Files.write(copy.resolve(workspace.relativize(saved("dmPs2", "project.num", ".artifact.sjo").toPath())),
            new byte[] { 1, 2, 3 });
      final Path configuration = Files.createTempDirectory(workspace.getParent(), "dmPsConfiguration");
      // The second host gets its own configuration area, started from this host's config.ini.
      Files.copy(Paths.get(Platform.getConfigurationLocation().getURL().toURI()).resolve("config.ini"),
            configuration.resolve("config.ini"));
      // java.class.path is passed to -jar, so this only works when this host was started from a
      // single launcher jar.
      final Process host = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-jar", System.getProperty("java.class.path"), "-configuration", configuration.toString(),
            "-data", copy.toString(), "-application", "oracle.eclipse.tools.common.services.tests.persistence",
            "dmPs1", "dmPs2").inheritIO().start();
      try
      {
         // waitFor answers false when the 120 s pass before the host exits.
         assertTrue(host.waitFor(120, TimeUnit.SECONDS));
      }
      finally
      {
         // In finally, a hung host is killed instead of outliving the test. For a host that has
         // exited, this does nothing.
         host.destroyForcibly();
      }
      // dmPs1 includes c.dmref because the pending command ran. dmPs2 was collected again and
      // knows only a.dmref.
      assertEquals("dmPs1 [/dmPs1/a.dmref, /dmPs1/c.dmref]\ndmPs2 [/dmPs2/a.dmref] collected\n",
            Files.readString(copy.resolve("result.txt")));
      // the saved model and commands were read (reading removes them)
      assertFalse(Files.exists(copy.resolve(workspace.relativize(model.toPath()))));
      assertFalse(Files.exists(copy.resolve(workspace.relativize(commands.toPath()))));
   }

   /** K1: a written resource and primitive are read back into final fields. */
   @Test
   public void readsWrittenResourcesIntoFinalFields() throws Exception
   {
      final IProject project = TestUtil.createProject("dmPs3");
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final ObjectOutputStream out = new ObjectOutputStream(bytes);
      final SerializationUtil writer = SerializationUtil.forOutput(out);
      writer.writeResource(project.getFile("f.txt"));
      writer.writeResource(project);
      out.writeInt(7);
      out.close();

      final Holder holder = new Holder();
      final SerializationUtil reader =
            SerializationUtil.forInput(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      // The reads must follow the order of the writes: file, project, then the int.
      reader.readFinalFileFromStream(holder, "file");
      reader.readFinalProjectFromStream(holder, "project");
      reader.readFinalFieldFromStream(holder, "number", int.class);
      assertEquals(project.getFile("f.txt"), holder.file);
      assertEquals(project, holder.project);
      assertEquals(7, holder.number);
   }

   /**
    * The fields are final and start at null and 0, so the asserts only pass if the reader really
    * set them.
    */
   private static final class Holder
   {
      private final IFile file;
      private final IProject project;
      private final int number;

      Holder()
      {
         file = null;
         project = null;
         number = 0;
      }
   }

   /**
    * Copies the tree, leaving out files that go away while it is copied. The files keep their modification
    * times: the next session would otherwise find every file changed on disk and refresh it (and a refreshed
    * .settings/org.eclipse.core.resources.prefs reports an encoding change of every file of its project).
    */
   private static Path copy(Path from, Path to) throws IOException
   {
      Files.walkFileTree(from, new SimpleFileVisitor<Path>()
      {
         @Override
         public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
         {
            // createDirectories accepts a directory that already exists, which is the case for the
            // copy's root made by createTempDirectory.
            Files.createDirectories(to.resolve(from.relativize(dir)));
            return FileVisitResult.CONTINUE;
         }

         @Override
         public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
         {
            try
            {
               // COPY_ATTRIBUTES keeps the modification times; see the method comment.
               Files.copy(file, to.resolve(from.relativize(file)), StandardCopyOption.COPY_ATTRIBUTES);
            }
            catch (NoSuchFileException e)
            {
               // gone meanwhile
            }
            return FileVisitResult.CONTINUE;
         }

         @Override
         public FileVisitResult visitFileFailed(Path file, IOException e)
         {
            // An entry that cannot be visited is skipped instead of ending the walk.
            return FileVisitResult.CONTINUE;
         }
      });
      return to;
   }

   /** The state file of the project's last save: its number is in numberFile. */
   private static File saved(String project, String numberFile, String suffix) throws Exception
   {
      final File state = Activator.getDefault().getStateLocation().append(project).toFile();
      try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(new File(state, numberFile).toPath())))
      {
         // numberFile holds one int written by an ObjectOutputStream; for example, 5 gives
         // "5.artifact.sjo".
         return new File(state, in.readInt() + suffix);
      }
   }
}
