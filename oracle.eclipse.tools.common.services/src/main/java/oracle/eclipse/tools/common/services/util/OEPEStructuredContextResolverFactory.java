/*
 * Hands out taglib and tag-element resolvers for SSE structured documents and workspace or
 * XML-node resolvers for file contexts, returning null for the other resolver kinds.
 * getTaglibContextResolver looks up the document's resource through INSTANCE. It gives AMX-typed
 * files an OEPEAmxTaglibResolver, and gives other files an OEPEDefaultTaglibResolver only when
 * their project yields no XML view definition adapter. The default resolver answers prefix and URI
 * questions from the taglib trackers of the document's TLDCMDocumentManager, falls back to
 * declared namespaces, and maps elements to tag elements through the view definition adapter.
 * Structured models are always taken for read and released in finally blocks.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.Iterator;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IFileContext;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jst.jsf.common.internal.JSPUtil;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IMetadataContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.ITextRegionContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IXMLNodeContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.designtime.DTAppManagerUtil;
import org.eclipse.jst.jsf.designtime.internal.resolver.ITagElementResolver;
import org.eclipse.jst.jsf.designtime.internal.view.XMLViewDefnAdapter;
import org.eclipse.jst.jsp.core.internal.contentmodel.TaglibController;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TLDCMDocumentManager;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TaglibTracker;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance fields; all per-document state lives in the resolver objects it creates, each
 * bound to one context.
 */
public class OEPEStructuredContextResolverFactory implements
IStructuredDocumentContextResolverFactory2, IAdaptable {
	
	/** AMX content type */
	private static final String AMX_CONTENT_TYPE = "oracle.adf.mobile.amx"; //$NON-NLS-1$
  
 	/**constructor
	 */
	public OEPEStructuredContextResolverFactory() {
	}

	public IDOMContextResolver getDOMContextResolver(IStructuredDocumentContext context) {
		return null;
	}

	public ITextRegionContextResolver getTextRegionResolver(IStructuredDocumentContext context) {
		return null;
	}

	/**
	 * Returns null, so workspace lookups inside this class go through INSTANCE instead, and
	 * getWorkspaceContextResolver2 also yields null for a structured document context.
	 */
	public IWorkspaceContextResolver getWorkspaceContextResolver(IStructuredDocumentContext context) {
		return null;
	}

	public ITaglibContextResolver getTaglibContextResolver(IStructuredDocumentContext context) {
		// Only SSE structured documents get a resolver; the resolvers created below cast their
		// context's document to IStructuredDocument when they read its model.
		if (!(context.getStructuredDocument() instanceof IStructuredDocument)) {
			return null;
		}
		IWorkspaceContextResolver resolver = INSTANCE.getWorkspaceContextResolver(context);
		if (resolver != null) {
			IResource res = resolver.getResource();
			
			if (res instanceof IFile) {
				IFile file = (IFile) res;
				// The AMX check comes before the view definition check, so an AMX file gets the
				// AMX resolver even when its project has a view definition adapter.
				if(isAmxFile(file)) {
					return new OEPEAmxTaglibResolver(context);
				} else {
					IProject project = file.getProject();
					if (project != null) {
						// getXMLViewDefnAdapter may throw IllegalArgumentException
						try {
							// A non-null XML view definition adapter makes this method return
							// null, so only files without one get the default resolver.
							if (DTAppManagerUtil.getXMLViewDefnAdapter(project, file) != null) {
								return null;
							}
							return new OEPEDefaultTaglibResolver(context);
						} catch (IllegalArgumentException iae) {
							//ignore, keep it simple
						}
					}
				}
			}
		}

		// Reached when there is no workspace resolver, the resource is not a file, the project is
		// null, or the adapter lookup threw IllegalArgumentException.
		return null;
	}

	public IMetadataContextResolver getMetadataContextResolver(IStructuredDocumentContext context) {
		return null;
	}
	
	/**
	 * @param context the structured document context
	 * @return taglib context resolver
	 */
	public ITaglibContextResolver getTaglibContextResolverFromDelegates(IStructuredDocumentContext context) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getResolver(IStructuredDocumentContext context, Class<T> clazz) {
		
		// Both requested types map to the same object, because OEPEDefaultTaglibResolver
		// implements both interfaces and the AMX resolver extends it; the unchecked cast relies on
		// that, and any other class gives null.
		if (clazz.equals(ITagElementResolver.class) || clazz.equals(ITaglibContextResolver.class)) {
			return (T) getTaglibContextResolver(context);
		} else {
			return null;
		}
	}
	
	/**
	 * Decides by the content description's type id, so a missing or nonexistent file, a missing
	 * description or content type, or a CoreException (which is logged) all count as not AMX.
	 */
	private boolean isAmxFile(IFile file){
		if(file != null && file.exists()) {
			try {
				IContentDescription description = file.getContentDescription();
				if (description == null) {
				    return false;
				}
				IContentType contentType = description.getContentType();
				if(contentType == null) {
					return false;
				}
				return AMX_CONTENT_TYPE.equals(contentType.getId());
			} catch (CoreException e) {
				Activator.log(e);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Resolver of default taglib for AMX
	 * Maps default namespace to: http://xmlns.oracle.com/adf/mf/amx
	 */
	public static class OEPEAmxTaglibResolver extends OEPEDefaultTaglibResolver {
	    /**
	     * Created once per resolver and reused across calls to getTagURIForNodeName.
	     */
	    private PrefixNamespaceResolver namespaceResolver = new PrefixNamespaceResolver();
		
		/**
		 * constructor
		 * @param context IStructuredDocumentContext
		 */
		public OEPEAmxTaglibResolver(IStructuredDocumentContext context) {
			super(context);
		}
		
		/**
		 * @param node Node
		 * @return uri for a give node
		 */
		@Override
		public String getTagURIForNodeName(final Node node) {
		    // Unlike the parent, taglib trackers are not consulted; when the namespace resolver
		    // returns null, the fixed AMX namespace URI is used instead.
		    String uri = this.namespaceResolver.getNamespaceURI(node);
		    if (uri == null) {
		        uri = "http://xmlns.oracle.com/adf/mf/amx";
		    }
		    return uri;
		}
		
		/** 
		 * @see oracle.eclipse.tools.common.services.util.OEPEStructuredContextResolverFactory.OEPEDefaultTaglibResolver#canResolveContext(org.eclipse.jst.jsf.context.IModelContext)
		 */
		@Override
		public boolean canResolveContext(IModelContext modelContext) {
			// Accepts the context only when its read model's content type id equals the AMX type,
			// whereas the parent accepts JSP content types.
			Object adapter = modelContext.getAdapter(IStructuredDocumentContext.class);
			if (adapter instanceof IStructuredDocumentContext) {
				IStructuredDocumentContext context = (IStructuredDocumentContext) adapter;
				IStructuredModel smodel = null;
				try {
					smodel = StructuredModelManager.getModelManager().
					getModelForRead((IStructuredDocument) context.getStructuredDocument());
					return AMX_CONTENT_TYPE.equals(smodel.getContentTypeIdentifier());
				}
				finally {
					if (smodel != null) {
						smodel.releaseFromRead();
					}
				}

			}
			return false;
		}
	}
	
	/**
	 * Resolver for taglibs tracked by the JSP taglib document manager
	 */
	public static class OEPEDefaultTaglibResolver implements ITaglibContextResolver,
	ITagElementResolver {
		
		/**
		 * May be null, in which case the prefix and tracker lookups return null.
		 */
		private final IStructuredDocumentContext _context;
		
		public OEPEDefaultTaglibResolver(IStructuredDocumentContext context) {
			_context = context;
		}
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver#getTagPrefixForURI(java.lang.String)
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public String getTagPrefixForURI(String uri) {
			if (this._context == null) {
			    return null;
			}
			// The first tracker whose URI equals uri supplies the prefix, so when one URI is bound
			// to two prefixes the earlier tracked one is returned.
			TLDCMDocumentManager docMgr = TaglibController.getTLDCMDocumentManager(this._context.getStructuredDocument());
			if (docMgr == null) {
			    return null;
			}
			for (Iterator it=docMgr.getTaglibTrackers().iterator();it.hasNext();) {
				TaglibTracker tracker = (TaglibTracker)it.next();
				if (tracker.getURI().equals(uri)) {
					return tracker.getPrefix();
				}
			}
			return null;
		}
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver#hasTag(org.w3c.dom.Node)
		 */
		@Override
		public boolean hasTag(Node node) {
			Node checkNode = node;
			// An attribute is judged by its owner element's prefix, so every attribute of a
			// tracked taglib tag counts as having a tag.
			if (node instanceof Attr) {
				checkNode = ((Attr)node).getOwnerElement();
			}
			if (getTracker(checkNode) != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * @param node Node
		 * @return A TaglibTracker for a given JSP file
		 */
		@SuppressWarnings("rawtypes")
		private TaglibTracker getTracker(final Node node) {
			// Matching is by exact, case-sensitive prefix with the first tracker winning; an
			// unprefixed node or a document without a TLD manager never matches.
			String prefix = node.getPrefix();
			if (this._context == null) {
			    return null;
			}
			TLDCMDocumentManager docMgr = TaglibController.getTLDCMDocumentManager(this._context.getStructuredDocument());
			if ((prefix == null) || (docMgr == null)) {
			    return null;
			}
			for (Iterator it=docMgr.getTaglibTrackers().iterator();it.hasNext();) {
				TaglibTracker tracker = (TaglibTracker)it.next();
				if (prefix.equals(tracker.getPrefix())) {
					return tracker;
				}
			}
			return null;
		}
		
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver#getTagURIForNodeName(org.w3c.dom.Node)
		 */
		@Override
		public String getTagURIForNodeName(final Node node) {
			Node checkNode = node;
			if (node instanceof Attr) {
				checkNode = ((Attr) node).getOwnerElement();
			}
			// When no tracker matches the prefix, falls back to namespace resolution, passing the
			// node as given, so for an attribute its own prefix is resolved rather than the
			// owner's.
			final TaglibTracker tracker = getTracker(checkNode);
			if (tracker != null) {
			    return tracker.getURI();
			}
			PrefixNamespaceResolver nsResolver = new PrefixNamespaceResolver();
			return nsResolver.getNamespaceURI(node);
		}
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver#getTagsByNamespaceURI
		 */
		@Override
		public NodeList getTagsByNamespaceURI(String uri, String tagName) {
			// For example, if uri is tracked under prefix "h" and tagName is "form", the result is
			// all elements named "h:form"; a URI with no tracked prefix gives null, not an empty
			// list.
			String prefix = getTagPrefixForURI(uri);
			if (prefix == null) {
			    return null;
			}
			// The model is taken for read and must be released; the finally block does that
			// whether or not the lookup throws.
			IStructuredModel smodel = StructuredModelManager.getModelManager().
			getModelForRead((IStructuredDocument) this._context.getStructuredDocument());
			try {
				return ((IDOMModel) smodel).getDocument().getElementsByTagName(prefix + ":" + tagName); //$NON-NLS-1$
			}
			finally {
				smodel.releaseFromRead();
			}
		}
		
		
		/** 
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.IContentExpert2#canResolveContext(org.eclipse.jst.jsf.context.IModelContext)
		 */
		@Override
		public boolean canResolveContext(IModelContext modelContext) {
			Object adapter = modelContext.getAdapter(IStructuredDocumentContext.class);
			if (adapter instanceof IStructuredDocumentContext) {
				IStructuredDocumentContext context = (IStructuredDocumentContext) adapter;
				IStructuredModel smodel = null;
				try {
					smodel = StructuredModelManager.getModelManager().
					getModelForRead((IStructuredDocument) context.getStructuredDocument());
							// Any content type that JSPUtil counts as JSP is accepted.
							return JSPUtil.isJSPContentType(smodel.getContentTypeIdentifier());
						}
						finally {
							if (smodel != null) {
								smodel.releaseFromRead();
							}
						}

					}

					return false;
				}
		
		/**
		 * @see org.eclipse.jst.jsf.designtime.internal.resolver.ITagElementResolver#getTagElement(org.w3c.dom.Node)
		 */
		@Override
		public ITagElement getTagElement(Node node) {
			return _getTagElement(node);
		}
		
		private ITagElement _getTagElement(final Node node) {
			// Nodes that are neither elements nor attributes give a null element and therefore a
			// null tag element.
			final Element element = getElement(node);
			IWorkspaceContextResolver resolver = INSTANCE.getWorkspaceContextResolver(_context);
			if (resolver != null) {
				IResource res = resolver.getResource();
				// For a file resource, map the element through the project's XML view definition adapter
				if (res instanceof IFile) {
					IFile file = (IFile) res;
					IProject project = file.getProject();
					if (project != null) {
						// Mapping needs both an element and an adapter for this file and project;
						// with either one missing the method falls through to null.
						final XMLViewDefnAdapter adapter = DTAppManagerUtil.getXMLViewDefnAdapter(project,file);
						if(element != null && adapter != null) {
							return adapter.mapToTagElement(element, this._context.getStructuredDocument());
						}
					}
				}
			} 
			return null;
		}
		
		private Element getElement(final Node node) {
			Element checkNode = null;
			if (node instanceof Element) {
				checkNode = (Element) node;
			} else if (node instanceof Attr) {
				checkNode = ((Attr)node).getOwnerElement();
			}
			return checkNode;
		}
	}
	
	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		// Returns this factory for any class it is an instance of, such as IAdaptable or
		// IStructuredDocumentContextResolverFactory2, and null for anything else.
		if (adapter.isInstance(this)) {
			return this;
		}
		return null;
	}
	
	/** 
	 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2#getWorkspaceContextResolver2(org.eclipse.jst.jsf.context.IModelContext)
	 */
	public IWorkspaceContextResolver getWorkspaceContextResolver2(IModelContext context) {
		// Checked before the file context case, so a context implementing both interfaces takes
		// this branch and, given getWorkspaceContextResolver, gets null.
		if (context  instanceof IStructuredDocumentContext) {
			return getWorkspaceContextResolver((IStructuredDocumentContext)context);
		}
		if (context instanceof IFileContext) {
			// A file context gets a small resolver that reports the given file as its resource and
			// that file's project as its project.
			return new FileContextBasedWorkspaceResolver(((IFileContext)context).getFile());
		}
		return null;
	}
	
	/**
	 * canResolveContext accepts any IFileContext, not only one for the wrapped file.
	 */
	private static class FileContextBasedWorkspaceResolver implements IWorkspaceContextResolver {
		private IFile file;

		public FileContextBasedWorkspaceResolver(IFile file) {
			super();
			this.file = file;
		}
		/** 
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.IContentExpert2#canResolveContext(org.eclipse.jst.jsf.context.IModelContext)
		 */
		@Override
		public boolean canResolveContext(IModelContext modelContext) {
			return (modelContext instanceof IFileContext);
		}
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver#getProject()
		 */
		@Override
		public IProject getProject() {
			return file.getProject();
		}
		/**
		 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver
		   #getResource()
		 */
		@Override
		public IResource getResource() {
			return file;
		}
	}
	
	/** 
	 * @see org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2
	   #getXMLNodeContextResolver(org.eclipse.jst.jsf.context.IModelContext)
	 */
	@Override
	public IXMLNodeContextResolver getXMLNodeContextResolver(IModelContext context) {
		// Resolution runs from the file to its IDocument adapter and then to that document's
		// IXMLNodeContextResolver adapter, which is bound to the given context before being
		// returned; a null link anywhere gives null.
		if (context instanceof IFileContext) {
			IFile file = ((IFileContext)context).getFile();
			if (file != null) {
				IDocument doc =
					file.getAdapter(IDocument.class);
				if (doc != null) {
					IXMLNodeContextResolver adapter = doc.getAdapter(IXMLNodeContextResolver.class);
					if (adapter != null) {
						adapter.setContext(context);
						return adapter;
					}
				}
			}
		}
		return null;
	}
}
