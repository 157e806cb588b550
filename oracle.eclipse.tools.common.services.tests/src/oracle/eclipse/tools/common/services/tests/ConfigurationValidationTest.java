/*
 * Covers the shared problem catalogue and WST configuration validation. The test bundle's
 * ValidationClient adds three indices to the catalogue under its source, and the shared catalogue
 * rejects a second index for the same source and id. After a facet install gives the project
 * technology tech.test 1.0, validating a file reports the catalogued messages with their
 * severities. A project without that technology gets none, even though the validator asks its
 * delegates. The helpers create a file whose content is "setting=1" and collect its problem
 * markers by message.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.catalogue.Catalogue;
import oracle.eclipse.tools.common.services.catalogue.CatalogueIndex;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogue;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogueIndex;
import oracle.eclipse.tools.common.services.confvalidation.ProblemCatalogueInstance;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.validation.ValidationFramework;
import org.junit.Test;

/**
 * The problems of the test bundle's delegates (ValidationClient) fill the shared catalogue, and WST validation
 * reports an enabled delegate's catalogued messages with their catalogued severity.
 */
public class ConfigurationValidationTest
{
   @Test
   public void contributedProblemsFillTheSharedCatalogue()
   {
      final ProblemCatalogue catalogue = ProblemCatalogueInstance.getInstance();
      // Indices are looked up by source and problem id; "error" carries its default severity and
      // message.
      final ProblemCatalogueIndex error = catalogue.getIndex(ValidationClient.SOURCE, "error");
      assertEquals(IStatus.ERROR, error.getDefaultSeverity());
      assertEquals("Value is wrong", error.getMessage());
      // The key lookup must return the very index instance found by source and id.
      assertSame(error, catalogue.findByKey("val.test-error"));
      // ValidationClient contributes three problems under its source.
      assertEquals(3, catalogue.getIndices(ValidationClient.SOURCE).size());
   }

   @Test
   public void validationReportsTheDelegatesWhoseMinimumTechnologyIsMet() throws Exception
   {
      final IProject project = TestUtil.createProject("valConfig");
      // Installing facet tech.facet 1.0 is what gives the project technology tech.test 1.0, which
      // appears in the background, hence the wait.
      ProjectFacetsManager.create(project, true, null).installProjectFacet(
         ProjectFacetsManager.getProjectFacet("tech.facet").getVersion("1.0"), null, null);
      final Project p = project.getAdapter(Project.class);
      assertNotNull(TestUtil.waitFor(() -> p.hasTechnology("tech.test", "1.0") ? p : null));

      final IFile file = createFile(project, "app.valcfg");
      ValidationFramework.getDefault().validate(file, null);
      // ValidationClient (tech.test 1.0) reports its catalogued problems, ValidationClient.Newer (2.0) nothing
      final Map<String, Integer> expected = new HashMap<String, Integer>();
      expected.put("Value is wrong", IMarker.SEVERITY_ERROR);
      expected.put("Value is odd", IMarker.SEVERITY_WARNING);
      // The map must match exactly: just the error and the warning are reported, and nothing comes
      // from the 2.0 delegate.
      assertEquals(expected, problems(file));
   }

   @Test
   public void delegatesWithoutTheirTechnologyReportNothing() throws Exception
   {
      final IFile file = createFile(TestUtil.createProject("valPlain"), "app.valcfg");
      // WST validation keeps the projects its validators apply to until a project opens, closes or is deleted,
      // and misses an open that reaches it in one change with the project's creation
      TestUtil.createProject("valPlainSeen").delete(true, null);
      // Creating and deleting a second project produces the open or delete event that makes WST
      // notice "valPlain".
      ValidationFramework.getDefault().validate(file, null);
      // the validator ran: its delegates were asked
      assertTrue(ValidationClient.ASKED.contains(file));
      // Asked but without the technology, the delegates add no markers.
      assertTrue(problems(file).isEmpty());
   }

   @Test
   public void cataloguesRejectDuplicateAddsUnlessAllowed()
   {
      try
      {
         // The shared catalogue refuses a second index with an existing source and id by throwing
         // IllegalArgumentException; reaching fail means no exception was thrown.
         ProblemCatalogueInstance.getInstance().addIndex(ValidationClient.problem("error", IStatus.ERROR, "again"));
         fail();
      }
      catch (IllegalArgumentException e)
      {
         // The rejected add leaves the original index and message in place.
         assertEquals("Value is wrong", ProblemCatalogueInstance.getInstance().getIndex(ValidationClient.SOURCE, "error").getMessage());
      }
      // A catalogue built with no policies accepts a duplicate: the second add replaces the first,
      // so the size stays 1 and the lookup returns the second instance.
      final Catalogue open = new Catalogue(EnumSet.noneOf(Catalogue.Policy.class));
      open.addIndex(new CatalogueIndex("s", "a"));
      final CatalogueIndex second = new CatalogueIndex("s", "a");
      open.addIndex(second);
      assertEquals(1, open.size());
      assertSame(second, open.getIndex("s", "a"));
   }

   private static IFile createFile(IProject project, String name) throws Exception
   {
      final IFile file = project.getFile(name);
      // Force true lets the file be created even where the local file system is out of sync with
      // the workspace.
      file.create(new ByteArrayInputStream("setting=1".getBytes()), true, null);
      return file;
   }

   /** The problem markers of the file: message to severity. */
   private static Map<String, Integer> problems(IFile file) throws Exception
   {
      // Messages are keys, so two markers with one message collapse to the last one read; a marker
      // without a severity maps to -1.
      final Map<String, Integer> problems = new HashMap<String, Integer>();
      for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
      {
         problems.put(marker.getAttribute(IMarker.MESSAGE, ""), marker.getAttribute(IMarker.SEVERITY, -1));
      }
      return problems;
   }
}
