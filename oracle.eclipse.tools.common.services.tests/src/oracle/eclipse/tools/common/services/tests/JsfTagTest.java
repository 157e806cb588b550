/*
 * Checks structured-document resolvers obtained from the JSF factory singleton. On a JSP page,
 * tags resolve through the taglib directives; on an AMX page, through the XML namespace
 * declarations, with the AMX namespace as fallback. The tests that open a model read it and
 * release it in finally. The last two tests drive BuiltInStyleSheetContentProvider with a tag
 * class built in EMF at run time, and check the equality and ordering of StyleClassPossibleValue.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.common.services.css.BuiltInStyleSheetContentProvider;
import oracle.eclipse.tools.common.services.css.ExtStyleClassPossibleValue;
import oracle.eclipse.tools.common.services.document.FilePositionContext;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.propeditor.StyleClassPossibleValue;
import oracle.eclipse.tools.common.services.util.OEPEStructuredContextResolverFactory.OEPEAmxTaglibResolver;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.databinding.EObjectObservableValue;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JSF tag resolution for JSP and AMX pages through the resolver delegate the plug-in registers at start, the
 * built-in style classes of a tag and style-class values.
 */
public class JsfTagTest
{
   private static final IStructuredDocumentContextResolverFactory2 FACTORY = IStructuredDocumentContextResolverFactory2.INSTANCE;

   @Test
   public void jspTagsResolveThroughTheTaglibDirectives() throws Exception
   {
      // The directive binds prefix h to the JSF HTML tag library; x:y uses a prefix that nothing
      // declares.
      final IFile file = DocumentTest.createFile(TestUtil.createProject("docJsp"), "page.jsp",
            "<%@ taglib uri=\"http://java.sun.com/jsf/html\" prefix=\"h\" %>\n<html><h:form id=\"f\"/><x:y/></html>");
      // A model obtained for read has to be released, which the finally block below does.
      final IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager().getModelForRead(file);
      try
      {
         final ITaglibContextResolver resolver = FACTORY.getTaglibContextResolver(context(model));
         final Element form = (Element) model.getDocument().getElementsByTagName("h:form").item(0);
         assertEquals("http://java.sun.com/jsf/html", resolver.getTagURIForNodeName(form));
         // An attribute node of a library tag also counts as having a tag.
         assertTrue(resolver.hasTag(form.getAttributeNode("id")));
         final Node other = model.getDocument().getElementsByTagName("x:y").item(0);
         // An element whose prefix has no directive has no tag and no URI.
         assertFalse(resolver.hasTag(other));
         assertNull(resolver.getTagURIForNodeName(other));
         assertEquals(form, resolver.getTagsByNamespaceURI("http://java.sun.com/jsf/html", "form").item(0));
         // An unknown namespace gives null, not an empty node list.
         assertNull(resolver.getTagsByNamespaceURI("http://unknown", "form"));
         // The workspace resolver for a file position context resolves to that same file.
         assertEquals(file, FACTORY.getWorkspaceContextResolver2(new FilePositionContext(file)).getResource());
      }
      finally
      {
         model.releaseFromRead();
      }
   }

   @Test
   public void amxTagsResolveThroughTheXmlNamespacesOrTheAmxNamespace() throws Exception
   {
      // The root declares the amx and dvtm prefixes; x:y has a prefix with no declaration.
      final IFile file = DocumentTest.createFile(TestUtil.createProject("docAmx"), "page.amx",
            "<?xml version=\"1.0\"?>\n<amx:view xmlns:amx=\"http://xmlns.oracle.com/adf/mf/amx\""
                  + " xmlns:dvtm=\"http://xmlns.oracle.com/adf/mf/amx/dvt\"><dvtm:areaChart/><x:y/></amx:view>");
      final IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager().getModelForRead(file);
      try
      {
         final ITaglibContextResolver resolver = FACTORY.getResolver(context(model), ITaglibContextResolver.class);
         // For an AMX page the factory returns the AMX resolver, not the JSP taglib resolver.
         assertTrue(resolver instanceof OEPEAmxTaglibResolver);
         final Node chart = model.getDocument().getElementsByTagName("dvtm:areaChart").item(0);
         // dvtm resolves to the namespace declared for it on the root element.
         assertEquals("http://xmlns.oracle.com/adf/mf/amx/dvt", resolver.getTagURIForNodeName(chart));
         // a prefix that no namespace declares falls back to the AMX namespace
         final Node unknown = model.getDocument().getElementsByTagName("x:y").item(0);
         assertEquals("http://xmlns.oracle.com/adf/mf/amx", resolver.getTagURIForNodeName(unknown));
      }
      finally
      {
         model.releaseFromRead();
      }
   }

   /** The style classes come from the metadata file the test bundle contributes for the AMX tag library. */
   @Test
   public void builtInStyleClassesComeFromTheTagsMetadata() throws Exception
   {
      final IFile file = DocumentTest.createFile(TestUtil.createProject("docStyle"), "page.amx", "<view/>");
      // The provider is built on the document of an AMX page.
      final BuiltInStyleSheetContentProvider provider = new BuiltInStyleSheetContentProvider(file.getAdapter(IDocument.class));
      // A package with the AMX namespace and a class named through ExtendedMetaData stand for the
      // commandButton tag, whose String attribute is styleClass.
      final EPackage tagLib = EcoreFactory.eINSTANCE.createEPackage();
      tagLib.setNsURI("http://xmlns.oracle.com/adf/mf/amx");
      final EClass tag = EcoreFactory.eINSTANCE.createEClass();
      tagLib.getEClassifiers().add(tag);
      ExtendedMetaData.INSTANCE.setName(tag, "commandButton_._type");
      final EAttribute styleClass = EcoreFactory.eINSTANCE.createEAttribute();
      styleClass.setName("styleClass");
      styleClass.setEType(EcorePackage.Literals.ESTRING);
      tag.getEStructuralFeatures().add(styleClass);
      final Realm realm = new Realm()
      {
         public boolean isCurrent()
         {
            return true;
         }
      };
      // The observable holds a new instance of the tag class and its styleClass attribute.
      final Object[] elements = provider.getElements(new EObjectObservableValue(realm, EcoreUtil.create(tag), styleClass));
      assertEquals(2, elements.length);
      final ExtStyleClassPossibleValue primary = (ExtStyleClassPossibleValue) elements[0];
      assertEquals("amx-primary", primary.getValue());
      // The description keeps the newline from the metadata.
      assertEquals("Primary action\nbutton", primary.getDescription());
      // The display value is the value followed by " - (Built-in style classes)".
      assertEquals("amx-primary - (Built-in style classes)", primary.getDisplayValue());
      assertEquals("amx-plain", ((ExtStyleClassPossibleValue) elements[1]).getValue());
      // A value given without a description has a null description.
      assertNull(((ExtStyleClassPossibleValue) elements[1]).getDescription());
      // A new observable for the same tag gets the very same array back.
      assertSame(elements, provider.getElements(new EObjectObservableValue(realm, EcoreUtil.create(tag), styleClass)));
      // a tag without style class data has none
      ExtendedMetaData.INSTANCE.setName(tag, "outputText_._type");
      // Renaming the same class yields an empty array, so the lookup depends on the tag name, not
      // on the class object.
      assertArrayEquals(new Object[0], provider.getElements(new EObjectObservableValue(realm, EcoreUtil.create(tag), styleClass)));
   }

   @Test
   public void styleClassValuesAreKeyedByPathAndValue() throws Exception
   {
      final IFile a = TestUtil.createProject("docStyleValues").getFile("a.css");
      final IFile b = a.getProject().getFile("b.css");
      final StyleClassPossibleValue value = new StyleClassPossibleValue("z", a, new Path("css/a.css"));
      // The file argument is left out of equality: the same value and path with different files
      // are equal and hash alike.
      assertEquals(value, new StyleClassPossibleValue("z", b, new Path("css/a.css")));
      assertEquals(value.hashCode(), new StyleClassPossibleValue("z", b, new Path("css/a.css")).hashCode());
      final StyleClassPossibleValue first = new StyleClassPossibleValue("a", a, new Path("css/a.css"));
      final StyleClassPossibleValue last = new StyleClassPossibleValue("b", b, new Path("css/b.css"));
      final List<StyleClassPossibleValue> values = Arrays.asList(last, value, first);
      // A null comparator sorts by natural order. The result (a, css/a.css), (z, css/a.css), (b,
      // css/b.css) shows the path compares before the value; sorting by value first would put b
      // before z.
      values.sort(null);
      assertEquals(Arrays.asList(first, value, last), values);
   }

   /**
    * Exposes only the model's structured document; the adapter lookup returns null for every type.
    */
   private static IStructuredDocumentContext context(final IDOMModel model)
   {
      return new IStructuredDocumentContext()
      {
         public org.eclipse.jface.text.IDocument getStructuredDocument()
         {
            return model.getStructuredDocument();
         }

         public <T> T getAdapter(Class<T> adapter)
         {
            return null;
         }
      };
   }
}
