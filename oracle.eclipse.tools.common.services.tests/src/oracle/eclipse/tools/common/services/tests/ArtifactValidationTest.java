package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.content;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.validation.ValidationFramework;
import org.junit.Test;

/**
 * WST validation reports the references the dm collection participant records for "*.dmref" files (see
 * DependencyModelTest) whose target file or Java type is missing. The validator places its problems through
 * the file's SSE model, so the test bundle makes "av.dmref" files XML.
 */
public class ArtifactValidationTest
{
   /** A9: one problem at each missing reference, none once the targets exist. */
   @Test
   public void reportsMissingReferencesUntilTheirTargetsExist() throws Exception
   {
      // The Java nature and "src" as source root let src/av/Foo.java, created later, resolve as
      // type av.Foo.
      final IProject project = createProject("dmAv", new String[] { JavaCore.NATURE_ID },
            ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>",
            "av.dmref", "type:av.Foo\nb.txt\n");
      final IFile a = recorded(project);

      ValidationFramework.getDefault().validate(a, null);
      final Set<String> expected = new HashSet<String>();
      // Offsets count from the file start: "type:av.Foo" is 11 characters, so it spans 0-11. The
      // newline takes offset 11, so "b.txt" spans 12-17.
      expected.add("1@0-11: Referenced type av.Foo does not exist");
      expected.add("2@12-17: Referenced resource b.txt does not exist");
      assertEquals(expected, problems(a));

      project.getFile("b.txt").create(content(""), true, null);
      project.getFolder("src").create(true, true, null);
      project.getFolder("src/av").create(true, true, null);
      project.getFile("src/av/Foo.java").create(content("package av; public class Foo {}"), true, null);
      // The type is found only once JDT has seen the new compilation unit, so the test waits until
      // no reference of the file is missing before validating again.
      waitUntil("targets found", () -> model().ensureResourceArtifact(a).getReferences().stream().noneMatch(IArtifactReference::isMissing));
      ValidationFramework.getDefault().validate(a, null);
      assertEquals(Collections.emptySet(), problems(a));
   }

   /** A project whose services are disabled in its preferences is not validated. */
   @Test
   public void skipsProjectsWithDisabledServices() throws Exception
   {
      final IProject project = createProject("dmAvOff", "av.dmref", "type:av.Foo\nb.txt\n");
      final IFile a = recorded(project);
      // The preference is set after the references are recorded, so an empty result comes from the
      // disabled setting and not from a model that has not caught up.
      Activator.getDefault().getPreferences().getProjectPreferences(project).setDisabled(true);
      ValidationFramework.getDefault().validate(a, null);
      assertTrue(problems(a).isEmpty());
   }

   /**
    * Waits until the file's references are recorded and makes WST validation notice the project,
    * then returns "av.dmref".
    */
   private static IFile recorded(IProject project) throws Exception
   {
      waitUntil("references recorded", () -> !referrers(project.getFile("b.txt")).isEmpty()
            && !model().queryArtifactsByTypes(Collections.singleton(TypeArtifact.TYPE), project).isEmpty());
      // WST validation keeps the projects its validators apply to until a project opens, closes or is
      // deleted; a project created and opened in one operation is seen after the next such event
      TestUtil.createProject("av" + project.getName()).delete(true, null);
      return project.getFile("av.dmref");
   }

   /** The file's problems from this validator as "line@start-end: message". */
   private static Set<String> problems(IFile file) throws Exception
   {
      final Set<String> problems = new HashSet<String>();
      for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
      {
         // Other validators may also mark the file; only this validator's markers count.
         if (!"oracle.eclipse.tools.common.services.ArtifactValidator".equals(marker.getAttribute("ValidationId")))
         {
            continue;
         }
         // A missing attribute shows as -1 and fails the comparison instead of being skipped.
         problems.add(marker.getAttribute(IMarker.LINE_NUMBER, -1) + "@" + marker.getAttribute(IMarker.CHAR_START, -1) + "-"
               + marker.getAttribute(IMarker.CHAR_END, -1) + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
      }
      return problems;
   }
}
