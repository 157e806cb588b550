/* Stand-in for org.eclipse.wst.wsdl.validation (WTP WSDL validation), written for this project's build: only the members the project calls. */
package org.eclipse.wst.wsdl.validation.internal.eclipse;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;
import org.eclipse.wst.wsdl.validation.internal.IValidationReport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks a WSDL 1.1 document: it must be well-formed XML with a wsdl:definitions root, and every
 * message, portType and binding referenced by QName (operation input/output/fault@message,
 * binding@type, port@binding) must be defined in the same document under its targetNamespace.
 * References into namespaces brought in by wsdl:import are not followed and not reported. Each message carries
 * the line of the referencing element's start tag, or of the parse error.
 */
public class WSDLValidator
{
   private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

   private static final String LINE = "line";

   private static final WSDLValidator INSTANCE = new WSDLValidator();

   public static WSDLValidator getInstance()
   {
      return INSTANCE;
   }

   /**
    * The WTP validator also checks the document against the WSDL 1.1 schema and validates inline
    * XML Schemas. This stub checks only well-formedness, the root element and the QName references
    * that stay within the same document.
    */
   public IValidationReport validate(String uri)
   {
      final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();
      final List<Integer> lines = new ArrayList<Integer>();
      try (InputStream in = new URL(uri).openStream())
      {
         SAXParserFactory.newInstance().newSAXParser().parse(uri, new DefaultHandler()
         {
            private Locator locator;

            @Override
            public void setDocumentLocator(Locator locator)
            {
               this.locator = locator;
            }

            @Override
            public void startElement(String namespace, String localName, String qName, Attributes attributes)
            {
               lines.add(locator.getLineNumber());
            }
         });
         final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         final DocumentBuilder builder = factory.newDocumentBuilder();
         builder.setErrorHandler(new DefaultHandler());
         final InputSource source = new InputSource(in);
         source.setSystemId(uri);
         final Document document = builder.parse(source);
         // both parses meet the elements in document order
         final NodeList elements = document.getElementsByTagName("*");
         for (int i = 0; i < elements.getLength(); i++)
         {
            elements.item(i).setUserData(LINE, lines.get(i), null);
         }
         checkDefinitions(document.getDocumentElement(), messages);
      }
      catch (SAXParseException e)
      {
         messages.add(new Message(IValidationMessage.SEV_ERROR, "Line " + e.getLineNumber() + ", column "
            + e.getColumnNumber() + ": " + e.getMessage(), e.getLineNumber()));
      }
      catch (Exception e)
      {
         messages.add(new Message(IValidationMessage.SEV_ERROR, "Cannot read " + uri + ": " + e, 0));
      }
      final IValidationMessage[] result = messages.toArray(new IValidationMessage[messages.size()]);
      return new IValidationReport()
      {
         public boolean hasErrors()
         {
            for (IValidationMessage message : result)
            {
               if (message.getSeverity() == IValidationMessage.SEV_ERROR)
               {
                  return true;
               }
            }
            return false;
         }

         public IValidationMessage[] getValidationMessages()
         {
            return result;
         }
      };
   }

   private static void checkDefinitions(Element root, List<IValidationMessage> messages)
   {
      if (!WSDL_NS.equals(root.getNamespaceURI()) || !"definitions".equals(root.getLocalName()))
      {
         messages.add(new Message(IValidationMessage.SEV_ERROR, "The root element is " + root.getTagName()
            + ", expected definitions in namespace " + WSDL_NS + ".", (Integer) root.getUserData(LINE)));
         return;
      }
      final Set<String> imported = new HashSet<String>();
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (isWsdl(child, "import"))
         {
            imported.add(((Element) child).getAttribute("namespace"));
         }
      }
      checkReferences(root, imported, "input", "message", "message", messages);
      checkReferences(root, imported, "output", "message", "message", messages);
      checkReferences(root, imported, "fault", "message", "message", messages);
      checkReferences(root, imported, "binding", "type", "portType", messages);
      checkReferences(root, imported, "port", "binding", "binding", messages);
   }

   /** Reports each wsdl:element@attribute QName that names no top-level wsdl:kind of this document. */
   private static void checkReferences(Element root, Set<String> imported, String element, String attribute,
      String kind, List<IValidationMessage> messages)
   {
      final Set<String> defined = new HashSet<String>();
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (isWsdl(child, kind))
         {
            defined.add(((Element) child).getAttribute("name"));
         }
      }
      final String targetNamespace = root.getAttribute("targetNamespace");
      final NodeList references = root.getElementsByTagNameNS(WSDL_NS, element);
      for (int i = 0; i < references.getLength(); i++)
      {
         final Element reference = (Element) references.item(i);
         if (!reference.hasAttribute(attribute))
         {
            continue;
         }
         final String qname = reference.getAttribute(attribute).trim();
         final int colon = qname.indexOf(':');
         final String prefix = colon < 0 ? null : qname.substring(0, colon);
         final String namespace = reference.lookupNamespaceURI(prefix);
         if (namespace == null && prefix != null)
         {
            messages.add(new Message(IValidationMessage.SEV_ERROR, "The prefix '" + prefix + "' of " + element + " "
               + attribute + " '" + qname + "' is not declared.", (Integer) reference.getUserData(LINE)));
         }
         else if (!imported.contains(namespace)
            && (!targetNamespace.equals(namespace == null ? "" : namespace) || !defined.contains(qname.substring(colon + 1))))
         {
            messages.add(new Message(IValidationMessage.SEV_ERROR, "The " + kind + " '" + qname + "' referenced by "
               + element + " " + attribute + " is not defined.", (Integer) reference.getUserData(LINE)));
         }
      }
   }

   private static boolean isWsdl(Node node, String localName)
   {
      return node.getNodeType() == Node.ELEMENT_NODE && WSDL_NS.equals(node.getNamespaceURI())
         && localName.equals(node.getLocalName());
   }

   private static final class Message implements IValidationMessage
   {
      private final int severity;
      private final String text;
      private final int line;

      Message(int severity, String text, int line)
      {
         this.severity = severity;
         this.text = text;
         this.line = line;
      }

      public int getSeverity()
      {
         return severity;
      }

      public String getMessage()
      {
         return text;
      }

      public int getLine()
      {
         return line;
      }
   }
}
