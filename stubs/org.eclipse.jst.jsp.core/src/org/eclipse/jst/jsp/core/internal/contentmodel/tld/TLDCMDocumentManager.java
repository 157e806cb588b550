/* Stand-in for org.eclipse.jst.jsp.core (WTP JSP core), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsp.core.internal.contentmodel.tld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

/**
 * Tracks the taglib directives of a JSP document. The directives are read from the current text
 * of the document on each request.
 */
public class TLDCMDocumentManager
{
   private static final Pattern DIRECTIVE = Pattern.compile(
      "<%@\\s*taglib\\b(.*?)%>|<jsp:directive\\.taglib\\b(.*?)/?>", Pattern.DOTALL); //$NON-NLS-1$

   private static final Pattern ATTRIBUTE = Pattern.compile(
      "([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')"); //$NON-NLS-1$

   private final IDocument _document;

   /**
    * @param document the JSP document
    */
   public TLDCMDocumentManager(final IDocument document)
   {
      _document = document;
   }

   /**
    * @return one TaglibTracker per taglib directive with a prefix, in document order; the URI is
    *         the uri attribute, or the tagdir attribute for tag file directories
    */
   public List<TaglibTracker> getTaglibTrackers()
   {
      final List<TaglibTracker> trackers = new ArrayList<TaglibTracker>();
      // This regex also finds directives inside JSP comments, unlike WTP, which takes them from
      // the parsed document regions.
      final Matcher directive = DIRECTIVE.matcher(_document.get());
      while (directive.find())
      {
         final String text = directive.group(1) != null ? directive.group(1) : directive.group(2);
         final Map<String, String> attributes = new HashMap<String, String>();
         final Matcher attribute = ATTRIBUTE.matcher(text);
         while (attribute.find())
         {
            attributes.put(attribute.group(1), attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
         }
         final String uri = attributes.containsKey("uri") ? attributes.get("uri") : attributes.get("tagdir"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         if (attributes.get("prefix") != null) //$NON-NLS-1$
         {
            trackers.add(new TaglibTracker(attributes.get("prefix"), uri)); //$NON-NLS-1$
         }
      }
      return trackers;
   }
}
