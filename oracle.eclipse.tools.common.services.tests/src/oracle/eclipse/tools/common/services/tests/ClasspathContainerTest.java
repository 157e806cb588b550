/*
 * Checks the plug-in's classpath container on new Java projects. A raw classpath with one
 * container entry for the "test.lib" factory must resolve to a single library: an existing jar
 * under "containers", its source zip and a javadoc archive attribute. An unknown factory id must
 * resolve to no entries at all. javaProject builds each project by adding the Java nature to a
 * plain workspace project.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

/**
 * A container path "<container id>/<factory id>" on a Java project resolves through the plug-in's initializer to
 * the entries of the factory contributed to oepeClasspathContainer (the test bundle's LibraryClient).
 */
public class ClasspathContainerTest
{
   /**
    * First path segment of every container entry; the segment after it selects the contributed
    * factory.
    */
   private static final String CONTAINER = "oracle.eclipse.tools.common.services.CLASSPATH_CONTAINER";

   @Test
   public void containerResolvesToTheFactorysLibrary() throws Exception
   {
      final IJavaProject project = javaProject("valLibrary");
      final IPath path = new Path(CONTAINER + "/test.lib");
      project.setRawClasspath(new IClasspathEntry[] { JavaCore.newContainerEntry(path) }, null);
      // The description comes from the factory's container as resolved by the initializer.
      assertEquals("Test library", JavaCore.getClasspathContainer(path, project).getDescription());

      // With ignoreUnresolvedEntry true, entries that fail to resolve are dropped instead of
      // raising an exception, so the count reflects only what the container produced.
      final IClasspathEntry[] entries = project.getResolvedClasspath(true);
      assertEquals(1, entries.length);
      assertEquals(IClasspathEntry.CPE_LIBRARY, entries[0].getEntryKind());
      assertTrue(entries[0].getPath().toFile().getPath().endsWith("containers/lib.jar"));
      assertTrue(entries[0].getPath().toFile().isFile());
      assertEquals("lib-src.zip", entries[0].getSourceAttachmentPath().lastSegment());
      assertEquals(1, entries[0].getExtraAttributes().length);
      assertEquals("javadoc_location", entries[0].getExtraAttributes()[0].getName());
      final String javadoc = entries[0].getExtraAttributes()[0].getValue();
      // The javadoc location is a jar URL into lib-doc.zip, with the "!/" suffix naming the
      // archive root.
      assertTrue(javadoc, javadoc.startsWith("jar:file:/") && javadoc.endsWith("/containers/lib-doc.zip!/"));
   }

   @Test
   public void unknownContainerIdResolvesToNothing() throws Exception
   {
      final IJavaProject project = javaProject("valNoLibrary");
      project.setRawClasspath(new IClasspathEntry[] { JavaCore.newContainerEntry(new Path(CONTAINER + "/no.such.lib")) }, null);
      // The unknown factory yields an unresolved container, which the true flag drops, leaving
      // length 0.
      assertEquals(0, project.getResolvedClasspath(true).length);
   }

   /**
    * The nature only takes effect once the changed description is set back on the project;
    * JavaCore.create then wraps it as a Java project.
    */
   private static IJavaProject javaProject(String name) throws Exception
   {
      final IProject project = TestUtil.createProject(name);
      final IProjectDescription description = project.getDescription();
      description.setNatureIds(new String[] { JavaCore.NATURE_ID });
      project.setDescription(description, null);
      return JavaCore.create(project);
   }
}
