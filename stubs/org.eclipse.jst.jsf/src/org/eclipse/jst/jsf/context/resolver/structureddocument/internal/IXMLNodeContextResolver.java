/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument.internal;

import org.eclipse.jst.jsf.context.IModelContext;

/**
 * Resolves XML node information for a model context.
 */
public interface IXMLNodeContextResolver
{
   /**
    * @param context the context to resolve against
    */
   void setContext(IModelContext context);
}
