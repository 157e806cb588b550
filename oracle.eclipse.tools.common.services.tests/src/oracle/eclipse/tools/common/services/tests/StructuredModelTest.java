/*
 * Checks read-only structured DOM models of XML files obtained from StructuredModelFactory, both
 * from the default provider and from one contributed for a content type. It also checks the visit
 * order of StructuredXMLModelVisitorAdapter, and the per-node walk of NodeCollectionService, whose
 * output is read back from System.out. All three tests share the XML constant, and each model
 * taken for read is disposed after use.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.common.services.dependency.service.NodeCollectionService;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.StructuredModelFactory;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.StructuredXMLModelVisitorAdapter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.Test;

/**
 * Read-only structured DOM models of XML files, their visitor and the per-node collection walk.
 */
public class StructuredModelTest
{
   /**
    * One root with attributes a and b, a comment, and a child with attribute c; the expected visit
    * orders below are traced from this shape.
    */
   private static final String XML = "<smfRoot a=\"1\" b=\"2\"><!--c--><smfChild c=\"3\"/></smfRoot>";

   /** A10: the default provider gives the model, the visitor sees attributes, then their element, in document order. */
   @Test
   public void visitsTheModelOfAnXmlFile() throws Exception
   {
      final IFile file = createProject("smf", "a.xml", XML).getFile("a.xml");
      final List<String> seen = new ArrayList<String>();
      // A model taken for read is disposed in the finally block even if the visit fails.
      final IVisitableDOMModel model = StructuredModelFactory.getVisitableModelForRead(file);
      try
      {
         model.accept(new StructuredXMLModelVisitorAdapter()
         {
            public boolean visit(IDOMNode node)
            {
               // ArrayList.add always returns true, so every visit tells the walk to go on into
               // children; comments arrive through this IDOMNode overload under their DOM name
               // "#comment".
               return seen.add(node.getNodeName());
            }

            public boolean visit(IDOMElement element)
            {
               return seen.add(element.getNodeName());
            }

            public boolean visit(IDOMDocument doc)
            {
               return seen.add("document");
            }

            public boolean visit(IDOMAttr attribute)
            {
               return seen.add("@" + attribute.getName());
            }
         });
      }
      finally
      {
         model.dispose();
      }
      // Traced order: the document first, then smfRoot's attributes @a and @b before smfRoot
      // itself, then the comment, then @c before smfChild.
      assertEquals(Arrays.asList("document", "@a", "@b", "smfRoot", "#comment", "@c", "smfChild"), seen);
   }

   /** A provider contributed for the file's content type gives the model, by content type and by its id. */
   @Test
   public void usesTheProviderContributedForTheContentType() throws Exception
   {
      // Both files carry the .smfxml extension, so the contributed provider's content type applies
      // to them.
      final IProject project = createProject("smfProvider", "a.smfxml", XML, "b.smfxml", XML);
      final IVisitableDOMModel a = StructuredModelFactory.getVisitableModelForRead(project.getFile("a.smfxml"));
      a.dispose();
      // The second file asks for the provider by its id "smf.provider" instead of by content type.
      final IVisitableDOMModel b = StructuredModelFactory.getVisitableModelForRead(project.getFile("b.smfxml"), "smf.provider");
      b.dispose();
      // ModelClient.READ records the files its provider opened, so both files must appear
      // whichever way the provider was chosen.
      assertTrue(ModelClient.READ.containsAll(Arrays.asList(project.getFile("a.smfxml"), project.getFile("b.smfxml"))));
   }

   /** A11: the file's collection service calls each element's and comment's collectable adapter in document order. */
   @Test
   public void collectsEveryElementAndCommentThroughItsAdapter() throws Exception
   {
      final IFile file = createProject("smfNodes", "n.xml", XML).getFile("n.xml");
      final PrintStream out = System.out;
      final ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // The collectable adapters print node names, so System.out is redirected to a UTF-8,
      // auto-flushing buffer and restored in finally.
      System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
      try
      {
         file.getAdapter(NodeCollectionService.class).collectArtifacts();
      }
      finally
      {
         System.setOut(out);
      }
      // The buffer is split on any line break (\R), and retainAll then keeps only the three node
      // names, dropping any other printed lines while keeping their order.
      final List<String> names = new ArrayList<String>(Arrays.asList(printed.toString(StandardCharsets.UTF_8).split("\\R")));
      names.retainAll(Arrays.asList("smfRoot", "#comment", "smfChild"));
      assertEquals(Arrays.asList("smfRoot", "#comment", "smfChild"), names);
   }
}
