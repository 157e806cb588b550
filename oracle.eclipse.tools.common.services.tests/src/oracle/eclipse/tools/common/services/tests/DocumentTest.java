/*
 * Checks, through JUnit tests on fresh workspace projects, that a file of the test document type
 * adapts to one IDocument, the same object its project's document manager returns. They also check
 * that the document caches each service until a reset or dispose, that dispose notifies listeners,
 * and that deleting the file drops its document. techDocument installs a facet and waits until
 * both technology extensions are present, so the binder and navigation-case tests see services
 * merged from two technologies. The last test parses a small DOM and checks which ids the
 * generator collects and which new id it builds.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentDisposedListener;
import oracle.eclipse.tools.common.services.documentservices.IDocumentBindersProvider;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderContext.Key;
import oracle.eclipse.tools.common.services.util.DefaultUniqueIdGenerator;
import oracle.eclipse.tools.common.services.util.INavigationCaseProvider;
import oracle.eclipse.tools.common.services.util.NavigationCaseDocumentServiceFactory;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Per-file documents typed by the client's document type "doc.test" (*.tdoc), the services they compose from
 * the project's technologies (see DocClient), and unique element ids.
 */
public class DocumentTest
{
   @Test
   public void fileAdaptsToOneDocumentHandingOutItsTypesServices() throws Exception
   {
      // The .tdoc extension gives the file the test document type, so the adapter lookup below
      // yields a document and not null.
      final IFile file = createFile(TestUtil.createProject("docFile"), "a.tdoc", "text");
      final IDocument doc = file.getAdapter(IDocument.class);
      // The file adapter and the document manager hand out the same instance, so there is one
      // document per file.
      assertSame(doc, file.getProject().getAdapter(Project.class).getDocumentManager().getDocument(file));
      assertEquals("doc.test", doc.getDocumentType());
      final Object service = doc.getAdapter(IDocumentBindersProvider.class);
      // A second lookup returns the cached service instead of creating another.
      assertSame(service, doc.getAdapter(IDocumentBindersProvider.class));
      // Reset drops the cached services, so the next lookup has to create a new one.
      doc.reset();
      assertNotSame(service, doc.getAdapter(IDocumentBindersProvider.class));
   }

   /** A reset while a service is being created waits for it, and then drops it. */
   @Test
   public void resetWaitsForTheServiceBeingCreated() throws Exception
   {
      // The reset runs on its own thread so that it can overlap a service creation running on the
      // test thread.
      final IDocument doc = createFile(TestUtil.createProject("docReset"), "a.tdoc", "text").getAdapter(IDocument.class);
      final Thread test = Thread.currentThread();
      final Thread reset = new Thread(doc::reset);
      // The hook runs while the service is created. On the test thread it starts the reset and
      // gives it up to one second before creation goes on. The thread check stops a creation on
      // any other thread from starting the reset thread twice, which Thread.start does not allow.
      DocClient.Services.CREATING = () -> {
         if (Thread.currentThread() == test)
         {
            reset.start();
            try
            {
               reset.join(1000);
            }
            catch (InterruptedException e)
            {
               // The interrupt was consumed by join, so it is restored on the test thread rather
               // than lost.
               test.interrupt();
            }
         }
      };
      final Object service;
      try
      {
         service = doc.getAdapter(IDocumentBindersProvider.class);
      }
      finally
      {
         // The hook is a static field, so it is cleared even on failure; otherwise every later
         // service creation in any test would run it.
         DocClient.Services.CREATING = null;
      }
      // The join has no timeout, so the reset has surely finished before the assertion.
      reset.join();
      // The service created while the reset was pending must not outlive the reset.
      assertNotSame(service, doc.getAdapter(IDocumentBindersProvider.class));
   }

   @Test
   public void fileWithoutDocumentTypeHasNoDocument() throws Exception
   {
      // A .txt file has no document type, so it adapts to no document at all.
      assertNull(createFile(TestUtil.createProject("docNone"), "a.txt", "text").getAdapter(IDocument.class));
   }

   @Test
   public void disposedDocumentTellsItsListenersAndDeletedFilesLoseTheirDocument() throws Exception
   {
      final IFile file = createFile(TestUtil.createProject("docDispose"), "a.tdoc", "text");
      final IDocument doc = file.getAdapter(IDocument.class);
      final Object service = doc.getAdapter(IDocumentBindersProvider.class);
      // Collects every document the listener is given, so the count of notifications can be
      // checked.
      final List<IDocument> disposed = new CopyOnWriteArrayList<IDocument>();
      final IDocumentDisposedListener listener = disposed::add;
      doc.addDisposedListener(listener);
      // Dispose marks the document disposed and calls the listener once with the document itself.
      doc.dispose();
      assertTrue(doc.isDisposed());
      assertEquals(List.of(doc), disposed);
      // Dispose also drops the cached services, as reset does.
      assertNotSame(service, doc.getAdapter(IDocumentBindersProvider.class));
      doc.removeDisposedListener(listener);
      // The listener was removed, so this second dispose does not reach it and the list keeps its
      // single entry.
      doc.dispose();
      assertEquals(1, disposed.size());

      file.delete(true, null);
      // the removal reaches the document manager with the workspace's change notification, which Eclipse
      // defers while another thread's workspace operation runs
      assertNotNull(TestUtil.waitFor(() -> file.getAdapter(IDocument.class) == null ? file : null));
      // A file recreated at the same path gets a new document, not the disposed one.
      file.create(new ByteArrayInputStream("text".getBytes()), true, null);
      assertNotSame(doc, file.getAdapter(IDocument.class));
   }

   @Test
   public void lowestPriorityBinderThatCanBindWins() throws Exception
   {
      final IDocumentBindersProvider binders = techDocument("docBinders").getAdapter(IDocumentBindersProvider.class);
      // A realm that always reports itself current lets the observables be used from the test
      // thread.
      final Realm realm = new Realm()
      {
         public boolean isCurrent()
         {
            return true;
         }
      };
      final DataBindingContext dbc = new DataBindingContext(realm);
      // The binder that creates a binding records its technology id under ADD_PREFIX in this
      // context, which shows which binder won.
      final DocClient.BinderContext context = new DocClient.BinderContext();
      final WritableValue<String> target = new WritableValue<String>(realm);
      // With the non-null model value "v", doc.tech2 binds, and the binding copies "v" into the
      // target.
      assertNotNull(binders.createBinding(dbc, target, new WritableValue<String>(realm, "v", String.class), context));
      assertEquals("doc.tech2", context.get(Key.ADD_PREFIX));
      assertEquals("v", target.getValue());
      // doc.tech2 cannot bind a null model value, so doc.tech1 does
      assertNotNull(binders.createBinding(dbc, target, new WritableValue<String>(realm), context));
      assertEquals("doc.tech1", context.get(Key.ADD_PREFIX));
   }

   @Test
   public void navigationCasesAreMergedAcrossTechnologies() throws Exception
   {
      final IFile file = techDocument("docCases").getFile();
      final INavigationCaseProvider cases = NavigationCaseDocumentServiceFactory.getNavigationCaseProvider(file);
      // The from-cases are the union over both technologies; shared.x is listed once. Because
      // names collects into a set, duplicates would collapse here.
      assertEquals(Set.of("/docCases/doc.tech1.x", "/docCases/doc.tech2.x", "/docCases/shared.x"),
            names(cases.getFromNavigationCases()));
      assertEquals(Set.of("/docCases/doc.tech1.to", "/docCases/doc.tech2.to"), names(cases.getToNavigationCases()));
      // The test assumes the first from-case maps to doc.tech2's to-artifact.
      final IArtifact from = cases.getFromNavigationCases().iterator().next();
      final IArtifact to = cases.getToArtifact(from);
      assertEquals("/docCases/doc.tech2.to", to.getName());
      // The artifact name carries the project as its first segment; the resource is the project
      // file named by the rest.
      assertEquals(file.getProject().getFile("doc.tech2.to"), cases.getToArtifactResource(from, to));
      // Filtering the to-cases by that name finds exactly one, so the merged list holds no
      // duplicate of it.
      assertEquals(1, NavigationCaseDocumentServiceFactory.filterByName(cases.getToNavigationCases(), to.getName()).size());
   }

   @Test
   public void uniqueIdsAvoidTheIdsPresent() throws Exception
   {
      // The ids present are 'r' on the root, 'my_id1', an empty id, and 'x' on a nested element.
      final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<r id='r'><a id='my_id1'/><b id=''/><c><d id='x'/></c></r>".getBytes())).getDocumentElement();
      final DefaultUniqueIdGenerator generator = new DefaultUniqueIdGenerator();
      final Set<String> ids = generator.getIDs(root);
      // Only the descendants' non-empty ids are collected. The root's 'r' and the empty id are
      // left out, and the nested 'x' is found.
      assertEquals(Set.of("my_id1", "x"), ids);
      // The space in "my id" becomes an underscore and a counter is appended; my_id1 is taken, so
      // the result is my_id2.
      assertEquals("my_id2", generator.generateUniqueId(ids, "my id"));
      // With no ids taken, the counter starts at 1.
      assertEquals("my_id1", generator.generateUniqueId(Set.of(), "my id"));
   }

   /** A document of a project on which the technologies doc.tech1 and doc.tech2 are active. */
   private static IDocument techDocument(String projectName) throws Exception
   {
      final IProject project = TestUtil.createProject(projectName);
      // Installing version 1.0 of doc.facet on the project is what activates both test
      // technologies.
      ProjectFacetsManager.create(project, true, null).installProjectFacet(
            ProjectFacetsManager.getProjectFacet("doc.facet").getVersion("1.0"), null, null);
      final Project p = project.getAdapter(Project.class);
      // The extensions may appear only after the install returns, so this polls until there are
      // exactly two.
      assertNotNull(TestUtil.waitFor(() -> p.getTechnologyExtensions().size() == 2 ? p : null));
      return createFile(project, "page.tdoc", "text").getAdapter(IDocument.class);
   }

   /**
    * Collects artifact names into a set, so the comparisons ignore order and duplicates.
    */
   private static Set<String> names(Iterable<? extends IArtifact> artifacts)
   {
      final Set<String> names = new HashSet<String>();
      artifacts.forEach(a -> names.add(a.getName()));
      return names;
   }

   /**
    * Shared with JsfTagTest. IFile.create fails if the file already exists, so each name may be
    * used once per project.
    */
   static IFile createFile(IProject project, String name, String text) throws Exception
   {
      final IFile file = project.getFile(name);
      // The force flag lets the create go ahead even when the workspace is out of sync with the
      // file system.
      file.create(new ByteArrayInputStream(text.getBytes()), true, null);
      return file;
   }
}
