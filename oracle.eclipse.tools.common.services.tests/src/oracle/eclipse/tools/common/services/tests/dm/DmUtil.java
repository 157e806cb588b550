/*
 * Helpers for the dependency model tests. They give access to the model and the sequential event
 * manager, and flush runs pending commands on the calling thread. change runs a workspace
 * operation and waits for its POST_CHANGE announcement. createProject builds on change, so it
 * returns only after the workspace has announced the new project. The remaining helpers query
 * referrers and poll a condition.
 */
package oracle.eclipse.tools.common.services.tests.dm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.resources.internal.SequentialEventManager;
import oracle.eclipse.tools.common.services.tests.TestUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Helpers of the dependency model tests.
 */
public final class DmUtil
{
   /**
    * Static helpers only; never instantiated.
    */
   private DmUtil()
   {
   }

   public static IDependencyModel model()
   {
      return DependencyModelManager.getInstance().getModel();
   }

   public static SequentialEventManager events()
   {
      return Activator.getDefault().getSequentialEventManager();
   }

   /** Brings the model up to date with every event so far, on this thread. */
   public static void flush()
   {
      // The current event is read before any command runs, and execution happens synchronously
      // with a null monitor.
      events().executeCommands(new NullProgressMonitor(), events().getCurrentEvent());
   }

   /**
    * Makes a workspace change and waits until the workspace has announced the change of the resource:
    * while another thread is inside a workspace operation the announcement comes later, from a job.
    */
   public static void change(IResource resource, ICoreRunnable change) throws Exception
   {
      final CountDownLatch announced = new CountDownLatch(1);
      // The delta of a POST_CHANGE event is rooted at the workspace root, so the resource's full
      // path serves as the member path.
      final IResourceChangeListener listener = event -> {
         if (event.getDelta().findMember(resource.getFullPath()) != null)
         {
            announced.countDown();
         }
      };
      // Registered before the change runs, so an announcement is caught whether it comes at once
      // or later from a job.
      ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
      try
      {
         ResourcesPlugin.getWorkspace().run(change, null);
         // Waits at most 20 seconds; a missing announcement fails the test rather than hanging it.
         assertTrue("change announced", announced.await(20, TimeUnit.SECONDS));
      }
      finally
      {
         // Removed in finally, so a failing change does not leave the listener registered.
         ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
      }
   }

   /**
    * Creates and opens a project with the given natures and files (path, content, path, content ...)
    * in one workspace operation.
    */
   public static IProject createProject(final String name, final String[] natures, final String... files)
         throws Exception
   {
      // The handle exists before the project does; change needs its path to match the delta.
      final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
      change(project, monitor -> {
         final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
         description.setNatureIds(natures);
         project.create(description, null);
         project.open(null);
         // files must have an even length: a trailing path with no content makes files[i + 1] out
         // of range.
         for (int i = 0; i < files.length; i += 2)
         {
            final IFile file = project.getFile(files[i]);
            // Recurses up to the first existing container, at the latest the project, then creates
            // downward, so "a/b/c.txt" creates a and then a/b.
            createFolder(file.getParent());
            file.create(content(files[i + 1]), true, null);
         }
      });
      return project;
   }

   private static void createFolder(IContainer container) throws CoreException
   {
      if (!container.exists())
      {
         createFolder(container.getParent());
         ((IFolder) container).create(true, true, null);
      }
   }

   public static IProject createProject(String name, String... files) throws Exception
   {
      // The same helper with no natures.
      return createProject(name, new String[0], files);
   }

   /**
    * UTF-8, the charset DmCollectionParticipant reads with.
    */
   public static ByteArrayInputStream content(String text)
   {
      return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
   }

   /** The names of the artifacts that refer to the resource. */
   public static Set<String> referrers(IResource target)
   {
      final Set<String> names = new HashSet<String>();
      // Queries by the target's resource artifact; owners go into a set, so several references
      // from one artifact count once.
      for (IArtifactReference reference : model().queryArtifactsByReferredArtifact(model().ensureResourceArtifact(target)))
      {
         names.add(reference.getOwner().getName());
      }
      return names;
   }

   public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
   {
      // The condition is mapped to TRUE or null for TestUtil.waitFor; a null result fails the
      // assertion with what as its message.
      assertNotNull(what, TestUtil.waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null));
   }
}
