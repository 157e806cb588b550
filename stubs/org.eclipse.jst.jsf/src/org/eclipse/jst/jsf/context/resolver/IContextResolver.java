/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver;

import org.eclipse.jst.jsf.context.IModelContext;

/**
 * Super-type of all context resolvers.
 */
public interface IContextResolver
{
   /**
    * @param modelContext
    * @return true if this resolver can answer for the context
    */
   boolean canResolveContext(IModelContext modelContext);
}
