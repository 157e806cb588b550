/*
 * Checks the Project wrapper an Eclipse project adapts to: the adapter is one cached object, its
 * ProjectProperties write through to a file under .settings and write it again after it is
 * deleted, and file and shared event listeners added to the wrapper hear workspace changes. Each
 * test makes its own project under its own name. Notifications arrive asynchronously, so the tests
 * record them as strings in a CopyOnWriteArrayList and poll with TestUtil.waitFor until the
 * expected string appears. Each listener is removed in a finally block, so a failing assertion
 * does not leave it registered.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.project.EnvFileListener;
import oracle.eclipse.tools.common.services.project.FileEvent;
import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager.IProjectSharedEventListener;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.ProjectProperties;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;

/**
 * The Project wrapper of an Eclipse project: its properties file, its file listeners and its shared event
 * listeners.
 */
public class ProjectTest
{
   @Test
   public void projectAdaptsToOneCachedWrapper() throws Exception
   {
      final IProject project = TestUtil.createProject("projWrapper");
      final Project p = project.getAdapter(Project.class);
      // assertSame shows the wrapper is cached: a second lookup through the adapter manager
      // returns the very object getAdapter gave.
      assertSame(p, Platform.getAdapterManager().loadAdapter(project, Project.class.getName()));
      // A project made by TestUtil.createProject is expected to carry no facets.
      assertFalse(p.isFacetProject());
   }

   @Test
   public void propertiesSurviveInTheSettingsFile() throws Exception
   {
      final IProject project = TestUtil.createProject("projProperties");
      final Project p = project.getAdapter(Project.class);
      final ProjectProperties props = p.getProjectProperties();
      // The boolean results are pinned: false when "name" is first set, true when the int then
      // overwrites it.
      assertFalse(props.setProperty("name", "value"));
      assertTrue(props.setIntProperty("name", 3));
      props.setBooleanProperty("flag", true);

      // The file is read with java.util.Properties straight from disk, outside the workspace,
      // which shows the setters have already saved it.
      final IFile file = props.getPropertiesFile(p);
      assertEquals(".settings/oracle.eclipse.tools.project", file.getProjectRelativePath().toString());
      final Properties stored = new Properties();
      try (InputStream in = new FileInputStream(file.getLocation().toFile()))
      {
         stored.load(in);
      }
      // The int and boolean were stored in string form, and the int replaced the earlier "value".
      assertEquals("3", stored.getProperty("name"));
      assertEquals("true", stored.getProperty("flag"));

      props.deletePropertiesFile();
      assertFalse(file.getLocation().toFile().exists());

      // a setter after the delete, with the settings folder gone as well, writes the file again
      project.getFolder(".settings").delete(true, null);
      // Both the file and its .settings folder are gone here, so this setter has to create the
      // folder as well as the file.
      props.setProperty("name", "again");
      // exists() asks the workspace, so the new file must be known there, not only written on
      // disk.
      assertTrue(file.exists());
      try (InputStream in = new FileInputStream(file.getLocation().toFile()))
      {
         // Loading into the same Properties object replaces the stale "name" entry with the one
         // just written.
         stored.load(in);
      }
      assertEquals("again", stored.getProperty("name"));
   }

   /**
    * A null result from waitFor means the event never came; the assertion then reports every event
    * heard so far.
    */
   private static void assertHeard(List<String> events, String event) throws InterruptedException
   {
      assertNotNull(events.toString(), TestUtil.waitFor(() -> events.contains(event) ? event : null));
   }

   @Test
   public void fileListenerHearsAddChangeMoveAndRemove() throws Exception
   {
      final IProject project = TestUtil.createProject("projFiles");
      // The listener adds from notification threads while the test thread reads, hence a
      // copy-on-write list.
      final List<String> events = new CopyOnWriteArrayList<String>();
      final EnvFileListener listener = new EnvFileListener()
      {
         public void fileAdded(FileEvent event)
         {
            events.add("added " + event.getChangedResource().getFullPath());
         }

         public void fileRemoved(FileEvent event)
         {
            events.add("removed " + event.getChangedResource().getFullPath());
         }

         public void fileChanged(FileEvent event)
         {
            events.add("changed " + event.getChangedResource().getFullPath());
         }

         public void fileMoved(FileEvent event)
         {
            // A move is recorded as "moved <from> <to>" with both full paths, which is the form
            // the assertions below look for.
            events.add("moved " + event.getMovedFromLocation().getFullPath() + " " + event.getMovedToLocation().getFullPath());
         }
      };
      final Project p = project.getAdapter(Project.class);
      p.addResourceChangeListener(listener);
      try
      {
         // the workspace batches changes that follow each other closely, so each is awaited before the next
         final IFile a = project.getFile("a.txt");
         // The arguments true, false on setContents below are force and keep-history; the change
         // must still be reported as "changed".
         a.create(new ByteArrayInputStream("a".getBytes()), true, null);
         assertHeard(events, "added /projFiles/a.txt");
         a.setContents(new ByteArrayInputStream("b".getBytes()), true, false, null);
         assertHeard(events, "changed /projFiles/a.txt");
         a.move(project.getFile("b.txt").getFullPath(), true, null);
         assertHeard(events, "moved /projFiles/a.txt /projFiles/b.txt");
         project.getFile("b.txt").delete(true, null);
         assertHeard(events, "removed /projFiles/b.txt");
         // the files of a folder moved inside the project are reported as moved as well
         project.getFolder("f").create(true, true, null);
         project.getFile("f/c.txt").create(new ByteArrayInputStream("c".getBytes()), true, null);
         assertHeard(events, "added /projFiles/f/c.txt");
         // Moving folder f to g is expected to yield a move event for its file c.txt with both
         // paths.
         project.getFolder("f").move(project.getFolder("g").getFullPath(), true, null);
         assertHeard(events, "moved /projFiles/f/c.txt /projFiles/g/c.txt");
      }
      finally
      {
         p.removeResourceChangeListener(listener);
      }
   }

   @Test
   public void sharedListenerHearsChangesAndTheProjectBecomingFaceted() throws Exception
   {
      final IProject project = TestUtil.createProject("projShared");
      final List<String> events = new CopyOnWriteArrayList<String>();
      final IProjectSharedEventListener listener = new IProjectSharedEventListener()
      {
         public void resourceChanged(ISequentialResourceChangeEvent event)
         {
            events.add("changed");
         }

         public void facetedProjectStatusChanged(boolean isFaceted)
         {
            events.add("faceted " + isFaceted);
         }
      };
      final Project p = project.getAdapter(Project.class);
      p.addSharedEventListener(listener);
      try
      {
         // Any resource change in the project will do; the listener records "changed" with no
         // details.
         project.getFile("a.txt").create(new ByteArrayInputStream("a".getBytes()), true, null);
         assertNotNull(TestUtil.waitFor(() -> events.contains("changed") ? events : null));
         // Installing version 1.0 of "tech.facet", which must be defined in this runtime, makes
         // the project faceted, and the listener is expected to report "faceted true".
         ProjectFacetsManager.create(project, true, null).installProjectFacet(
               ProjectFacetsManager.getProjectFacet("tech.facet").getVersion("1.0"), null, null);
         assertNotNull(TestUtil.waitFor(() -> events.contains("faceted true") ? events : null));
      }
      finally
      {
         p.removeSharedEventListener(listener);
      }
   }
}
