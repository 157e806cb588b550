/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsf.context.IModelContext;

/**
 * A context inside a structured document.
 */
public interface IStructuredDocumentContext extends IModelContext
{
   /**
    * @return the document of this context
    */
   IDocument getStructuredDocument();
}
