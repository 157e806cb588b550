package oracle.eclipse.tools.common.services.util;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves the namespace URI bound to a node's prefix from the xmlns declarations of the node and
 * its ancestors. The declarations are read as plain attributes, so this also works for DOMs that
 * do not support lookupNamespaceURI.
 */
public class PrefixNamespaceResolver {

	/**
	 * An attribute is resolved from its owner element; a node without a prefix uses the default
	 * namespace (xmlns).
	 * 
	 * @param node the node
	 * @return the namespace URI bound to the node's prefix, or null if none is declared
	 */
	public String getNamespaceURI(Node node) {
		String name = node.getNodeName();
		int colonIndex = name.indexOf(':');
		// The prefix is the part of the node name before the first colon, e.g. "h:form" looks up
		// xmlns:h and "form" looks up xmlns.
		String declaration = colonIndex < 0 ? "xmlns" : "xmlns:" + name.substring(0, colonIndex); //$NON-NLS-1$ //$NON-NLS-2$

		// An attribute's parent node is null in the DOM, so the walk has to start at its owner
		// element to find anything.
		Node current = node instanceof Attr ? ((Attr) node).getOwnerElement() : node;
		// The walk starts at the node itself, so the innermost declaration wins over any outer one
		// for the same prefix.
		while (current != null) {
			if (current instanceof Element) {
				Attr attr = ((Element) current).getAttributeNode(declaration);
				if (attr != null) {
					// xmlns="" takes the default namespace away again
					String uri = attr.getValue();
					return uri == null || uri.length() == 0 ? null : uri;
				}
			}
			current = current.getParentNode();
		}
		return null;
	}
}
