/*
 * Gives tests a workspace project that exists and is open, creating it only on first use, and a
 * polling helper that waits for a value another thread produces.
 */
package oracle.eclipse.tools.common.services.tests;

import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Workspace helpers shared by the tests.
 */
public final class TestUtil
{
   private TestUtil()
   {
   }

   public static IProject createProject(String name) throws CoreException
   {
      final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
      // A project is created only when absent, so several tests can share one name; open is called
      // in both cases so that an existing project is open too.
      if (!project.exists())
      {
         project.create(null);
      }
      project.open(null);
      return project;
   }

   /** Polls for up to 60 s until the supplier answers non-null. */
   public static <T> T waitFor(Supplier<T> supplier) throws InterruptedException
   {
      // 600 tries with a 100 ms sleep after each empty answer give the 60 s limit; null is
      // returned once they run out.
      for (int i = 0; i < 600; i++)
      {
         final T value = supplier.get();
         if (value != null)
         {
            return value;
         }
         Thread.sleep(100);
      }
      return null;
   }
}
