/* Stand-in for org.eclipse.jst.jsf.core (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.designtime.internal.resolver;

import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.eclipse.jst.jsf.context.resolver.IContextResolver;
import org.w3c.dom.Node;

/**
 * Resolves the tag element of a node.
 */
public interface ITagElementResolver extends IContextResolver
{
   ITagElement getTagElement(Node node);
}
