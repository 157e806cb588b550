/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument.internal;

import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;

/**
 * Second version of the resolver factory.
 */
public interface IStructuredDocumentContextResolverFactory2 extends IStructuredDocumentContextResolverFactory
{
   /**
    * The shared factory; it asks its registered delegates.
    */
   IStructuredDocumentContextResolverFactory2 INSTANCE = DelegatingStructuredDocumentContextResolverFactory.INSTANCE;

   ITaglibContextResolver getTaglibContextResolverFromDelegates(IStructuredDocumentContext context);

   IWorkspaceContextResolver getWorkspaceContextResolver2(IModelContext context);

   <T> T getResolver(IStructuredDocumentContext context, Class<T> clazz);

   IXMLNodeContextResolver getXMLNodeContextResolver(IModelContext context);
}
