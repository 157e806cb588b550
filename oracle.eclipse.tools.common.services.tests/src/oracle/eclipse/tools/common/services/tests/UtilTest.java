/*
 * Exercises the common services utilities in groups, one test method per group. Each workspace
 * test creates its own project by name through TestUtil and writes files with the local createFile
 * helper. The HTTP checks go against a server bound to the loopback address on a free port, which
 * is stopped in finally. The tracing test polls the log through TestUtil.waitFor because the
 * listener fills a shared slot.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dom.util.AbstractDOMNodeVisitor;
import oracle.eclipse.tools.common.services.dom.util.AbstractVisitSelectionStrategy.VisitOrder;
import oracle.eclipse.tools.common.services.dom.util.DOMVisitorAdapter;
import oracle.eclipse.tools.common.services.dom.util.SimpleTagVisitSelectionStrategy;
import oracle.eclipse.tools.common.services.util.AbstractMatcher;
import oracle.eclipse.tools.common.services.util.ExclusiveCompositeMatcher;
import oracle.eclipse.tools.common.services.util.FileWebRelativeURIHandler;
import oracle.eclipse.tools.common.services.util.InclusiveCompositeMatcher;
import oracle.eclipse.tools.common.services.util.JPAUtils;
import oracle.eclipse.tools.common.services.util.ObjectUtil;
import oracle.eclipse.tools.common.services.util.URIUtil;
import oracle.eclipse.tools.common.services.util.UsefulUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jpt.jpa.core.context.Entity;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

/**
 * The utilities: equality, matcher, status and string helpers; resource and URI helpers (HTTP only
 * against a loopback server started here); web-relative URIs; JPA helpers; DOM visiting; logging and tracing.
 */
public class UtilTest
{
   @Test
   public void equalityMatcherStatusAndStringHelpers() throws Exception
   {
      // IGNORE_CASE_IF_STRING relaxes the comparison for strings; without it, the same pair
      // differs.
      assertTrue(ObjectUtil.equalObjects("Ab", "aB", ObjectUtil.IGNORE_CASE_IF_STRING));
      assertFalse(ObjectUtil.equalObjects("Ab", "aB"));
      // Matchers for the substrings "a" and "b". As these inputs show, the inclusive composite
      // passes when one part matches ("a1"), and the exclusive one only when both do ("ab").
      final List<AbstractMatcher<String>> matchers = Arrays.asList(matcher("a"), matcher("b"));
      assertTrue(new InclusiveCompositeMatcher<String>(matchers).matches("a1"));
      assertFalse(new ExclusiveCompositeMatcher<String>(matchers).matches("a1"));
      assertTrue(new ExclusiveCompositeMatcher<String>(matchers).matches("ab"));

      final IStatus warning = new Status(IStatus.WARNING, "val", "careful");
      // The warning travels as the status of the CoreException cause, and getLeafStatus reaches it
      // from the outer error.
      final IStatus failed = UsefulUtil.createStatus(IStatus.ERROR, "failed", new CoreException(warning));
      assertSame(warning, UsefulUtil.getLeafStatus(failed));
      // createErrorStatus formats its arguments: "value %d" with 7 gives "value 7".
      assertEquals("value 7", UsefulUtil.createErrorStatus("value %d", 7).getMessage());
      final MultiStatus all = new MultiStatus("val", 0, "all", null);
      // With a warning, assertOKStatus does not throw and records the warning as the first child
      // of the MultiStatus.
      UsefulUtil.assertOKStatus(all, warning);
      assertSame(warning, all.getChildren()[0]);
      try
      {
         // For the error status it throws AssertionFailedException, whose message is the leaf
         // status's "careful", not the outer "failed".
         UsefulUtil.assertOKStatus(failed);
         fail();
      }
      catch (AssertionFailedException e)
      {
         assertEquals("careful", e.getMessage());
      }

      assertEquals("a, b", UsefulUtil.delimit(new String[] { "a", "b" }, ", "));
      assertEquals("===", UsefulUtil.repeat("=", 3));
      assertEquals("Name", UsefulUtil.upperCaseFirstLetter("name"));
      // The trailing slashes leave empty segments after "b"; with true passed, the answer is still
      // "b".
      assertEquals("b", UsefulUtil.getPathLastSegment(java.net.URI.create("http://host/a/b//"), true));
      // Each byte becomes 0x plus two upper-case hex digits, separated by spaces; -1 prints as FF,
      // its unsigned value.
      assertEquals("0x01 0xFF", UsefulUtil.toHexadecimalString(new byte[] { 1, -1 }));
   }

   @Test
   public void resourceAndHttpHelpers() throws Exception
   {
      final IProject project = TestUtil.createProject("valUseful");
      final IFolder web = project.getFolder("web");
      web.create(true, true, null);
      final IFile file = createFile(web, "a.txt", "hello");
      // Platform resource URIs take the form platform:/resource/<project>/<path>, and toResource
      // maps that URI back to the same IFile.
      final java.net.URI uri = UsefulUtil.toPlatformResourceURI(file);
      assertEquals("platform:/resource/valUseful/web/a.txt", uri.toString());
      assertEquals(file, UsefulUtil.toResource(uri));
      assertEquals(uri, UsefulUtil.resolveToPlatformResourceURI(web, "a.txt"));
      // The path comes back relative to the given project, without the project segment.
      assertEquals("web/a.txt", UsefulUtil.toEclipsePath(project, uri));
      assertEquals(file, UsefulUtil.toResource(project, "web/a.txt"));
      // An http URI is not a workspace path, so no resource is found.
      assertNull(UsefulUtil.toResource(project, "http://localhost/a.txt"));
      assertEquals(file.getLocation().toFile(), UsefulUtil.toFileSystem(file));
      assertTrue(UsefulUtil.contains(project, file));
      assertFalse(UsefulUtil.isAncestor(file.getParent(), project));

      // Port 0 lets the system choose a free port, and binding to the loopback address keeps the
      // server local to this host.
      final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      // Only /a.txt answers 200 with the body "served"; other paths get 404. For HEAD requests and
      // for 404s, length -1 tells the server that no body follows, and none is written.
      server.createContext("/", exchange ->
      {
         final byte[] body = "served".getBytes();
         final boolean found = exchange.getRequestURI().getPath().equals("/a.txt");
         exchange.sendResponseHeaders(found ? 200 : 404, found && !"HEAD".equals(exchange.getRequestMethod()) ? body.length : -1);
         if (found && !"HEAD".equals(exchange.getRequestMethod()))
         {
            exchange.getResponseBody().write(body);
         }
         exchange.close();
      });
      server.start();
      try
      {
         // The actual port is read back from the server because it was only chosen at bind time.
         final String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
         assertEquals(200, UsefulUtil.getHTTPConnectionResponseCode(java.net.URI.create(base + "/a.txt")));
         assertEquals(404, UsefulUtil.getHTTPConnectionResponseCode(java.net.URI.create(base + "/none")));
         // canOpenStream follows the response: true for the 200 path, false for the 404 one.
         assertTrue(UsefulUtil.canOpenStream(java.net.URI.create(base + "/a.txt")));
         assertFalse(UsefulUtil.canOpenStream(java.net.URI.create(base + "/none")));
         assertEquals("served", new String(UsefulUtil.read(java.net.URI.create(base + "/a.txt").toURL())));
      }
      finally
      {
         // stop(0) closes without waiting for open exchanges; it sits in finally so that a failed
         // assertion still frees the port.
         server.stop(0);
      }
   }

   @Test
   public void webRelativeUrisMapToFilesUnderTheWebRoot() throws Exception
   {
      final IProject project = TestUtil.createProject("valWebRoot");
      final IFolder web = project.getFolder("web");
      web.create(true, true, null);
      web.getFolder("pages").create(true, true, null);
      final IFile page = createFile(web.getFolder("pages"), "a.txt", "hello");

      final URIUtil util = new URIUtil();
      // Web-relative URIs use the scheme web and the authority root; input with or without a
      // leading slash gives the same URI.
      final URI uri = util.createWebRelative("pages/a.txt");
      assertEquals("web:/root/pages/a.txt", uri.toString());
      assertEquals(uri, util.createWebRelative("/pages/a.txt"));
      // getPath answers the path part, with its leading slash.
      assertEquals("/pages/a.txt", util.getPath(uri));
      final URIConverter converter = new ResourceSetImpl().getURIConverter();
      // Inserted at index 0 so that it is asked before the converter's default handlers; it serves
      // web:/root/... from the web folder's location on disk.
      converter.getURIHandlers().add(0, new FileWebRelativeURIHandler(web.getLocation().toFile(), util));
      assertEquals("hello", new String(UsefulUtil.read(converter.createInputStream(uri), true)));
      // exists goes through the same handler and answers false for a file that is not on disk.
      assertFalse(converter.exists(util.createWebRelative("pages/none.txt"), null));

      // convertToPath turns a file URI into the file-system location, and a platform resource URI
      // back into the workspace full path.
      assertEquals(page.getLocation(), util.convertToPath(URI.createFileURI(page.getLocation().toString())));
      assertEquals(page.getFullPath(), util.convertToPath(util.convertToPlatformResourceUri(page.getFullPath())));
   }

   @Test
   public void jpaProjectListsItsEntitiesAndPersistenceUnit() throws Exception
   {
      final IProject project = TestUtil.createProject("valJpa");
      final IFolder metaInf = project.getFolder("META-INF");
      metaInf.create(true, true, null);
      // One persistence unit, orders, that lists two classes; the project valNoJpa below has no
      // such file and is not a JPA project.
      createFile(metaInf, "persistence.xml", "<persistence xmlns='http://xmlns.jcp.org/xml/ns/persistence' version='2.1'>"
         + "<persistence-unit name='orders'><class>shop.Order</class><class>shop.Item</class></persistence-unit></persistence>");
      assertTrue(JPAUtils.isJpaProject(project));
      assertEquals(1, JPAUtils.getJpaProjects(project).size());
      final List<String> entities = new ArrayList<String>();
      for (Entity entity : JPAUtils.getEntities(project))
      {
         entities.add(entity.getPersistentType().getName());
      }
      // Entities come back in the order of the class elements.
      assertEquals(Arrays.asList("shop.Order", "shop.Item"), entities);
      // The unit name is found for a listed class and is null for a class the unit does not list.
      assertEquals("orders", JPAUtils.getPersistanceUnitName(project, "shop.Item"));
      assertNull(JPAUtils.getPersistanceUnitName(project, "shop.Other"));
      assertFalse(JPAUtils.isJpaProject(TestUtil.createProject("valNoJpa")));
   }

   @Test
   public void domIsVisitedInPreAndPostOrder() throws Exception
   {
      // The markup has no whitespace, so the root a has just the element children b (which holds
      // c) and d.
      final Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
         .parse(new InputSource(new StringReader("<a><b><c/></b><d/></a>"))).getDocumentElement();
      final List<String> names = new ArrayList<String>();
      final AbstractDOMNodeVisitor visitor = new AbstractDOMNodeVisitor()
      {
         public void visit(Node node)
         {
            names.add(node.getNodeName());
         }
      };
      final DOMVisitorAdapter adapter = new DOMVisitorAdapter(root);
      // With no strategy set, the visit is pre-order, a parent before its children: a, b, c, d.
      adapter.accept(visitor);
      assertEquals(Arrays.asList("a", "b", "c", "d"), names);
      names.clear();
      // Post-order visits the children first: c, then b, then d, and the root a last.
      adapter.setSelectStrategy(new SimpleTagVisitSelectionStrategy(VisitOrder.POST_ORDER));
      adapter.accept(visitor);
      assertEquals(Arrays.asList("c", "b", "d", "a"), names);
   }

   /** The host runs with -debug trace.options (see pom.xml): appgen and its compare switch on, appxray off. */
   @Test
   public void optionsSwitchTracingAndMessagesReachTheLog() throws Exception
   {
      assertTrue(TraceOptions.ADF_APPGEN_DEBUG_ENABLED);
      assertTrue(TraceOptions.COMPARE_RESULT_CONTENT);
      assertFalse(TraceOptions.MERGING);
      assertFalse(TraceOptions.APPXRAY_ENABLED);
      // switched on in the file, but off under the appxray master switch
      assertFalse(TraceOptions.APPXRAY_TRACE);

      // A one-element array lets the lambda hand back the status, since a captured local must be
      // effectively final.
      final IStatus[] logged = new IStatus[1];
      final ILogListener listener = (status, plugin) ->
      {
         // Only the message logged below is kept, so other log entries are ignored.
         if ("valTrace".equals(status.getMessage()))
         {
            logged[0] = status;
         }
      };
      Platform.addLogListener(listener);
      try
      {
         Activator.logInfo("valTrace");
         // The status is polled for up to 60 s rather than read once, because the listener fills
         // the slot on its own schedule.
         assertEquals(IStatus.INFO, TestUtil.waitFor(() -> logged[0]).getSeverity());
      }
      finally
      {
         // Removed in finally so the listener does not outlive the test.
         Platform.removeLogListener(listener);
      }
      // The logged status names the services plugin as its source.
      assertEquals(Activator.PLUGIN_ID, logged[0].getPlugin());
   }

   /**
    * Builds a matcher that accepts any string that contains the given part.
    */
   private static AbstractMatcher<String> matcher(final String part)
   {
      return new AbstractMatcher<String>()
      {
         public boolean matches(String testMe)
         {
            return testMe.contains(part);
         }
      };
   }

   /**
    * Writes the text as UTF-8 into a new file in the container, using the force flag of
    * IFile.create.
    */
   private static IFile createFile(IContainer container, String name, String content) throws Exception
   {
      final IFile file = container.getFile(new org.eclipse.core.runtime.Path(name));
      file.create(new ByteArrayInputStream(content.getBytes("UTF-8")), true, null);
      return file;
   }
}
