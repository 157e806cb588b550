/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.IDelegatingFactory;
import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IMetadataContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * The shared resolver factory: each request goes to the registered delegates in order and the
 * first non-null answer wins. When no delegate knows the workspace resource of a structured
 * document, it is taken from the base location of the document's SSE model.
 */
public final class DelegatingStructuredDocumentContextResolverFactory implements
   IStructuredDocumentContextResolverFactory2, IDelegatingFactory
{
   public static final DelegatingStructuredDocumentContextResolverFactory INSTANCE =
      new DelegatingStructuredDocumentContextResolverFactory();

   private final List<IAdaptable> _delegates = new CopyOnWriteArrayList<IAdaptable>();

   private DelegatingStructuredDocumentContextResolverFactory()
   {
   }

   public void addFactoryDelegate(final IAdaptable delegate)
   {
      _delegates.add(delegate);
   }

   public boolean removeFactoryDelegate(final IAdaptable delegate)
   {
      return _delegates.remove(delegate);
   }

   private <F> List<F> delegates(final Class<F> type)
   {
      final List<F> factories = new ArrayList<F>();
      for (final IAdaptable delegate : _delegates)
      {
         final F factory = type.isInstance(delegate) ? type.cast(delegate) : delegate.getAdapter(type);
         if (factory != null)
         {
            factories.add(factory);
         }
      }
      return factories;
   }

   /** The first non-null answer of the delegates of the type, in order. */
   private <F, R> R first(final Class<F> type, final Function<F, R> ask)
   {
      for (final F f : delegates(type))
      {
         final R answer = ask.apply(f);
         if (answer != null)
         {
            return answer;
         }
      }
      return null;
   }

   public IDOMContextResolver getDOMContextResolver(final IStructuredDocumentContext context)
   {
      return first(IStructuredDocumentContextResolverFactory.class, f -> f.getDOMContextResolver(context));
   }

   public ITextRegionContextResolver getTextRegionResolver(final IStructuredDocumentContext context)
   {
      return first(IStructuredDocumentContextResolverFactory.class, f -> f.getTextRegionResolver(context));
   }

   public IWorkspaceContextResolver getWorkspaceContextResolver(final IStructuredDocumentContext context)
   {
      final IWorkspaceContextResolver resolver = first(IStructuredDocumentContextResolverFactory.class, f -> f.getWorkspaceContextResolver(context));
      if (resolver != null)
      {
         return resolver;
      }
      final IResource resource = findResource(context);
      return resource == null ? null : new IWorkspaceContextResolver()
      {
         public boolean canResolveContext(final IModelContext modelContext)
         {
            return modelContext instanceof IStructuredDocumentContext;
         }

         public IProject getProject()
         {
            return resource.getProject();
         }

         public IResource getResource()
         {
            return resource;
         }
      };
   }

   /** The workspace resource at the base location of the document's SSE model, if any. */
   private static IResource findResource(final IStructuredDocumentContext context)
   {
      final IStructuredModel model = context.getStructuredDocument() == null ? null
         : StructuredModelManager.getModelManager().getExistingModelForRead(context.getStructuredDocument());
      if (model == null)
      {
         return null;
      }
      try
      {
         final String base = model.getBaseLocation();
         return base == null ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(base);
      }
      finally
      {
         model.releaseFromRead();
      }
   }

   public ITaglibContextResolver getTaglibContextResolver(final IStructuredDocumentContext context)
   {
      return getTaglibContextResolverFromDelegates(context);
   }

   public IMetadataContextResolver getMetadataContextResolver(final IStructuredDocumentContext context)
   {
      return first(IStructuredDocumentContextResolverFactory.class, f -> f.getMetadataContextResolver(context));
   }

   public ITaglibContextResolver getTaglibContextResolverFromDelegates(final IStructuredDocumentContext context)
   {
      return first(IStructuredDocumentContextResolverFactory.class, f -> f.getTaglibContextResolver(context));
   }

   public IWorkspaceContextResolver getWorkspaceContextResolver2(final IModelContext context)
   {
      return first(IStructuredDocumentContextResolverFactory2.class, f -> f.getWorkspaceContextResolver2(context));
   }

   public <T> T getResolver(final IStructuredDocumentContext context, final Class<T> clazz)
   {
      return first(IStructuredDocumentContextResolverFactory2.class, f -> f.getResolver(context, clazz));
   }

   public IXMLNodeContextResolver getXMLNodeContextResolver(final IModelContext context)
   {
      return first(IStructuredDocumentContextResolverFactory2.class, f -> f.getXMLNodeContextResolver(context));
   }
}
