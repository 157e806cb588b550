/*
 * Contributes the "doc.test" document services and the technology extension the test bundle
 * registers. For each document, the extension's factory creates a Binder or a Cases service tagged
 * with the id answered by getId(), and answers null for other service types. Binders rank
 * themselves by that id and record it in the context they are handed, so tests can see which
 * binder ran. Cases builds navigation artifacts as files of the document's project, some of which
 * may not exist. Services is the document type's own factory and runs an optional CREATING hook
 * before it decides what to create.
 */
package oracle.eclipse.tools.common.services.tests;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.document.AbstractDocumentService;
import oracle.eclipse.tools.common.services.document.DocumentServiceAdapterFactory;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentService;
import oracle.eclipse.tools.common.services.documentservices.IDocumentBindersProvider;
import oracle.eclipse.tools.common.services.documentservices.internal.DocumentBindersProvider;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.common.services.project.technology.TechnologyDocumentServiceAdapterFactory;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderContext;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderWithContext;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinder;
import oracle.eclipse.tools.common.services.util.INavigationCaseProvider;
import oracle.eclipse.tools.common.services.util.NavigationCaseDocumentServiceFactory;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IResource;

/**
 * The test bundle's document type "doc.test" and its technologies "doc.tech1" and "doc.tech2" (see plugin.xml), as
 * a client plug-in contributes them. Each technology gives the documents of its project a binder (priority 2 for
 * doc.tech1, 1 for doc.tech2, which binds only non-null model values) and navigation cases (from: "&lt;id&gt;.x" and
 * "shared.x", to: "&lt;id&gt;.to"; only doc.tech2 answers the target of a case).
 */
public class DocClient extends AbstractTechnologyExtension
{
   public DocClient(Project project, ITechnologyDescriptor descriptor)
   {
      super(project, descriptor);
   }

   @Override
   protected TechnologyDocumentServiceAdapterFactory getDocumentServiceAdapterFactory()
   {
      // A new factory is built on each call; Binder and Cases take the id that getId() answers
      // here and key their priority and artifact names on it.
      return new TechnologyDocumentServiceAdapterFactory()
      {
         protected IDocumentService doCreateAdapter(Class<? extends IDocumentService> type, IDocument document)
         {
            if (type == IDocumentBinder.class)
            {
               return new Binder(document, getId());
            }
            // Any service type other than the binder and the navigation case provider gets null
            // from this technology.
            return type == INavigationCaseProvider.class ? new Cases(document, getId()) : null;
         }
      };
   }

   /** The service factory of the document type "doc.test"; runs CREATING, when set, before it creates a service. */
   public static class Services extends DocumentServiceAdapterFactory
   {
      /**
       * Volatile so that a hook set on the test thread is seen by the thread creating adapters;
       * while it is null, nothing runs.
       */
      static volatile Runnable CREATING;

      protected Object doCreateAdapter(Class<?> type, IDocument document)
      {
         // The hook runs before the type check, so it also runs for requests that end up answered
         // with null.
         if (CREATING != null)
         {
            CREATING.run();
         }
         if (type == IDocumentBindersProvider.class)
         {
            return new DocumentBindersProvider(document);
         }
         return type == INavigationCaseProvider.class ? new NavigationCaseDocumentServiceFactory(document) : null;
      }
   }

   /** Binds target to model and writes its technology id into the context it was given. */
   static class Binder extends AbstractDocumentService implements IDocumentBinderWithContext
   {
      private final String _id;
      /**
       * Null until setContext is called; createBinding writes into it, so the context must be set
       * before a binding is created.
       */
      private IDocumentBinderContext _context;

      Binder(IDocument document, String id)
      {
         super(document);
         _id = id;
      }

      public String getPluginType()
      {
         return _id;
      }

      public boolean canBind(IObservableValue target, IObservableValue model)
      {
         // doc.tech1 (priority 2) binds any pair, while doc.tech2 (priority 1) binds only when the
         // model value is non-null; for example, a null model value is refused by doc.tech2 but
         // accepted by doc.tech1.
         return getPriority() > 1 || model.getValue() != null;
      }

      /**
       * The raw IObservableValue parameters make the bindValue call unchecked.
       */
      @SuppressWarnings("unchecked")
      public Binding createBinding(DataBindingContext ctx, IObservableValue target, IObservableValue model)
      {
         // The ADD_PREFIX entry records this binder's id, replacing any earlier value, so the
         // caller can tell from the context which binder created the binding.
         _context.put(IDocumentBinderContext.Key.ADD_PREFIX, _id);
         return ctx.bindValue(target, model);
      }

      public int getPriority()
      {
         // doc.tech1 ranks above every other id.
         return "doc.tech1".equals(_id) ? 2 : 1;
      }

      public void setContext(IDocumentBinderContext context)
      {
         _context = context;
      }

      public IDocumentBinderContext getContext()
      {
         return _context;
      }
   }

   /** A binder context backed by a map. */
   static class BinderContext implements IDocumentBinderContext
   {
      /**
       * EnumMap keyed by Key; put returns the value it replaced, and getValuesMap hands out this
       * live map, not a copy.
       */
      private final Map<Key, String> _values = new EnumMap<Key, String>(Key.class);

      public String get(Key key)
      {
         return _values.get(key);
      }

      public String put(Key key, String value)
      {
         return _values.put(key, value);
      }

      public Map<Key, String> getValuesMap()
      {
         return _values;
      }
   }

   /** Navigation cases named after the technology, as artifacts of files of the document's project. */
   static class Cases extends AbstractDocumentService implements INavigationCaseProvider
   {
      private final String _id;

      Cases(IDocument document, String id)
      {
         super(document);
         _id = id;
      }

      IArtifact artifact(String name)
      {
         // Creates a new ResourceArtifact for a file of the document's project by name, whether or
         // not that file exists.
         return new ResourceArtifact(getDocument().getFile().getProject().getFile(name));
      }

      public Collection<? extends IArtifact> getFromNavigationCases()
      {
         // One case is specific to the technology and "shared.x" is common to both, so both
         // providers report an artifact for the same path.
         return Arrays.asList(artifact(_id + ".x"), artifact("shared.x"));
      }

      public Collection<? extends IArtifact> getToNavigationCases()
      {
         return Collections.singleton(artifact(_id + ".to"));
      }

      public IArtifact getToArtifact(IArtifact fromNavigationCase)
      {
         // Only doc.tech2 answers a target, and it answers the same one for any case, ignoring the
         // argument; doc.tech1 answers null.
         return "doc.tech2".equals(_id) ? artifact(_id + ".to") : null;
      }

      public IResource getToArtifactResource(IArtifact fromNavigationCase, IArtifact toArtifact)
      {
         // For doc.tech2 the resource comes from the given target artifact's location; doc.tech1
         // answers null.
         return "doc.tech2".equals(_id) ? toArtifact.getLocation().getResource() : null;
      }
   }
}
