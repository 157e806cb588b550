/* Stand-in for org.eclipse.jst.jsp.core (WTP JSP core), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsp.core.internal.contentmodel;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TLDCMDocumentManager;

/**
 * Gives the taglib manager of a JSP document.
 */
public class TaglibController
{
   /**
    * @param document
    * @return the taglib manager of the document, or null for no document
    */
   public static TLDCMDocumentManager getTLDCMDocumentManager(final IDocument document)
   {
      // A new manager on each call for any non-null document, unlike WTP, which returns the one
      // kept for the document, or null when none is kept.
      return document == null ? null : new TLDCMDocumentManager(document);
   }
}
