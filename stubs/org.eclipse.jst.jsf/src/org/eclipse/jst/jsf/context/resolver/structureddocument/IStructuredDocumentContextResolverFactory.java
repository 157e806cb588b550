/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.ITextRegionContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;

/**
 * Hands out resolvers for structured document contexts.
 */
public interface IStructuredDocumentContextResolverFactory
{
   IDOMContextResolver getDOMContextResolver(IStructuredDocumentContext context);

   ITextRegionContextResolver getTextRegionResolver(IStructuredDocumentContext context);

   IWorkspaceContextResolver getWorkspaceContextResolver(IStructuredDocumentContext context);

   ITaglibContextResolver getTaglibContextResolver(IStructuredDocumentContext context);

   IMetadataContextResolver getMetadataContextResolver(IStructuredDocumentContext context);
}
