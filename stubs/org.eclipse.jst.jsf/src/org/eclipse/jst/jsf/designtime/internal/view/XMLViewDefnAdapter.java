/* Stand-in for org.eclipse.jst.jsf.core (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.designtime.internal.view;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.w3c.dom.Node;

/**
 * Maps the nodes of an XML view definition to tag elements.
 */
public abstract class XMLViewDefnAdapter
{
   /**
    * @param viewDefnObject
    * @param viewContainer
    * @return the tag element of the node, or null
    */
   public abstract ITagElement mapToTagElement(Node viewDefnObject, IDocument viewContainer);
}
