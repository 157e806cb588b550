/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.jst.jsf.context.resolver.IContextResolver;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves tag library information for the nodes of a document.
 */
public interface ITaglibContextResolver extends IContextResolver
{
   /**
    * @param node
    * @return the tag library URI of the node's tag
    */
   String getTagURIForNodeName(Node node);

   /**
    * @param uri
    * @return the prefix the document uses for the tag library uri
    */
   String getTagPrefixForURI(String uri);

   /**
    * @param uri
    * @param tagName
    * @return the tags of the library with that name
    */
   NodeList getTagsByNamespaceURI(String uri, String tagName);

   /**
    * @param node
    * @return true if the node is a tag of a tag library
    */
   boolean hasTag(Node node);
}
