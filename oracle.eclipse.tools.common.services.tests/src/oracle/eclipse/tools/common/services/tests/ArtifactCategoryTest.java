/*
 * Exercises the artifact controller over a "dmCat" project whose "a.dmref" names a Java type and a
 * file. It waits until the dependency model holds both references, then checks categories, the
 * category tree, filters, artifact children and referrers against the contributed categories
 * "cat.types" and "cat.files". A second project, "catOther", must not match the enablement, so
 * neither the types category nor "cat.filter" is offered for it.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactCategoryManager;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactControllerFactory;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactTypeFilter;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactCategory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The categories and filter the test bundle contributes for projects named "dmCat*" (plugin.xml) over the
 * model the dm collection participant builds ("*.dmref" files, see DependencyModelTest).
 */
public class ArtifactCategoryTest
{
   /**
    * Single-type set used to ask the model for type artifacts only.
    */
   private static final Set<String> TYPES = Collections.singleton(TypeArtifact.TYPE);

   /** A6: the controller answers categories, filters, children and referrers of the project's artifacts. */
   @Test
   public void navigatesArtifactsByCategoryAndFilter() throws Exception
   {
      // The line "type:cat.Foo" yields a type artifact and the line "b.txt" a reference to the
      // empty file b.txt.
      final IProject project = createProject("dmCat", "a.dmref", "type:cat.Foo\nb.txt\n", "b.txt", "");
      final IFile b = project.getFile("b.txt");
      // The model is filled in the background, so both the file reference and the type artifact
      // must be present before any query below.
      waitUntil("references recorded", () -> !referrers(b).isEmpty() && !model().queryArtifactsByTypes(TYPES, project).isEmpty());
      final IArtifact a = model().queryArtifactByPath(project.getFile("a.dmref").getFullPath());
      // Exactly one type artifact is expected, so the first from the iterator is cat.Foo.
      final IArtifact type = model().queryArtifactsByTypes(TYPES, project).iterator().next();
      final IArtifactCategory types = ArtifactCategoryManager.categoryFor("cat.types");
      final IArtifactCategory files = ArtifactCategoryManager.categoryFor("cat.files");

      final ArtifactController controller = ArtifactControllerFactory.getController();
      // The exact set shows that these two categories are the only ones enabled for a "dmCat"
      // project.
      assertEquals(Set.of(types, files), controller.getAllCategories(project));
      // Categories form a tree below ROOT; the types category must be one of its direct children.
      assertTrue(ArtifactCategoryManager.categoryFor(ArtifactCategoryManager.ROOT).getChildCategories().contains(types));
      assertEquals(Collections.singleton(type), controller.getAllArtifactsInCategory(types, project));
      assertSame(types, controller.getCategoryFor(type));
      assertSame(files, controller.getCategoryFor(a));
      // The file artifact's child categories are just the files category, the category of its own
      // kind.
      assertEquals(Collections.singleton(files), controller.getChildCategories(a));
      assertEquals("cat.filter", controller.getFilters(project).iterator().next().getId());
      // The project artifact owns both the file artifact and the type artifact, so both appear
      // among its children.
      assertTrue(controller.getArtifactChildren(model().queryArtifactByPath(project.getFullPath())).containsAll(Set.of(a, type)));
      // ensureResourceArtifact gives b's artifact; its one referrer must be owned by a, the file
      // whose line names b.txt.
      final Set<IArtifactReference> referrers = controller.getArtifactReferers(model().ensureResourceArtifact(b));
      assertEquals(a, referrers.iterator().next().getOwner());
   }

   /** Categories and filters whose enablement does not match the project are left out. */
   @Test
   public void leavesOutCategoriesAndFiltersNotEnabledForTheProject() throws Exception
   {
      // The name "catOther" does not match the "dmCat*" enablement.
      final IProject project = createProject("catOther");
      final ArtifactController controller = ArtifactControllerFactory.getController();
      assertFalse(controller.getAllCategories(project).contains(ArtifactCategoryManager.categoryFor("cat.types")));
      // An empty filter set also passes; the loop only proves "cat.filter" is absent.
      for (ArtifactTypeFilter filter : controller.getFilters(project))
      {
         assertFalse("cat.filter".equals(filter.getId()));
      }
   }
}
