/*
 * Creates and tracks one IDocument per IFile for the resource-scoped singleton manager it extends.
 * Document kinds are read from the extension registry once, in the static block, into a shared
 * descriptor map. The default constructor uses that map, while the protected one accepts any map.
 * When the base manager asks for a new instance, the file is refreshed if it is out of sync, its
 * content description is matched against the descriptors, and a Document is built from the first
 * match. getDocument turns a failed creation into null.
 */
package oracle.eclipse.tools.common.services.document.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.document.Document;
import oracle.eclipse.tools.common.services.document.DocumentServiceAdapterFactory;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jst.jsf.common.internal.managedobject.ObjectManager;
import org.eclipse.jst.jsf.common.internal.resource.ResourceSingletonObjectManager;

/**
 * Default <tt>IObjectManager<tt> for <tt>IDocument</tt> instances.
 * <p>
 * <tt>IDocument</tt> instances are scoped to an <tt>IFile</tt> reference.
 * @see IDocument
 */
public class DocumentManager extends ResourceSingletonObjectManager<IDocument, IFile> {

    private static final String DOC_EXT_ADAPTER_FACTORY = "adapterFactory"; //$NON-NLS-1$
    private static final String DOC_EXT_ID = "id"; //$NON-NLS-1$
    private static final String EXT_PT = "oracle.eclipse.tools.common.services.document"; //$NON-NLS-1$
    private static final String DOC_EXT_CONTENT_TYPE_ID = "id"; //$NON-NLS-1$
    /**
     * Assigned once by the static block and never null; it is empty if loading threw.
     */
    private static Map<String, DocumentDescriptor> GLOBAL_DESCRIPTOR_MAP;
    
    static {
        // load all registered document descriptors in static init
        Map<String, DocumentDescriptor> descriptorMap = null;
        try {
            descriptorMap = loadDocumentDescriptors();
        }
        catch (Exception e) {
            // A failure while reading the registry is only printed, which leaves an empty map, so
            // no descriptor can match any file.
            e.printStackTrace();
        }
        
        if (descriptorMap != null) {
            GLOBAL_DESCRIPTOR_MAP = Collections.unmodifiableMap(descriptorMap);
        } else {
            GLOBAL_DESCRIPTOR_MAP = Collections.emptyMap();
        }
    }
    
    private final Map<String, DocumentDescriptor> _myDescriptorMap;
    

    /**
     * Create instance of DocumentManager
     */
    public DocumentManager() {
        this (ResourcesPlugin.getWorkspace(), GLOBAL_DESCRIPTOR_MAP);
    }
    
    /**
     * Protected constructor
     * @param wkspace
     * @param descriptors
     */
    protected DocumentManager(IWorkspace wkspace, 
            Map<String, DocumentDescriptor> descriptors) {
        super(wkspace);
        _myDescriptorMap = descriptors;
    }

    private static Map<String, DocumentDescriptor> loadDocumentDescriptors() {

        final Map<String, DocumentDescriptor> descriptors = 
            new HashMap<String, DocumentDescriptor>();

        // Each contribution becomes one descriptor keyed by its id. A contribution whose factory
        // cannot be created is logged and skipped. With two contributions of the same id, only the
        // later one stays in the map.
        for(IConfigurationElement extpt : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(EXT_PT)) {
            try {
                final String id = extpt.getAttribute(DOC_EXT_ID);
                final List<String> contentTypes = getContentTypes(extpt);
                
                final DocumentServiceAdapterFactory factory =
                    (DocumentServiceAdapterFactory)
                    extpt.createExecutableExtension(DOC_EXT_ADAPTER_FACTORY);
                
                descriptors.put(id, new DocumentDescriptor(id, contentTypes, factory));
            } catch (CoreException ce) {
                LoggingService.logException(Activator.getDefault(), ce);                
            }
        }
        return Collections.unmodifiableMap(descriptors);
    }


    /**
     * @see ResourceSingletonObjectManager#getInstance(IResource)
     */
    public IDocument getDocument(IFile file) {
        try 
        {
            return getInstance(file);
        } 
        catch (ObjectManager.ManagedObjectException e) 
        {
            // The failure is logged only when document-manager tracing is on. The caller gets null
            // either way.
            if (TraceOptions.DOCUMENT_MANAGER)
            {
                Activator.log("Could not create document for file: " + file.toString(), e);
            }
            return null;
        }
    }
    
    /**
     * {@inheritDoc}
     * @return null if no document could be created
     */
    @Override    
    protected final IDocument createNewInstance(IFile file) {
        assert file != null;
        // Refreshing first makes the content description reflect the file's current contents. It
        // also avoids the out-of-sync failure that getContentDescription otherwise reports.
        ensureSyncedWithFileSystem(file);
        DocumentDescriptor descriptor = getDocumentDescriptor(file);
        if (descriptor != null) {
           return createDocumentInstance(file, descriptor);
        }
        // Reached when the file is missing, has no readable content description, or no descriptor
        // lists its content type.
        return null;
    }

    private void ensureSyncedWithFileSystem(IFile file)
    {
        // Checks only the file itself, at depth zero. A failed refresh is logged, and creation
        // continues with whatever state the workspace has.
        if (!file.isSynchronized(IFile.DEPTH_ZERO))
        {
            try
            {
                file.refreshLocal(IResource.DEPTH_ZERO, null);
            }
            catch (CoreException e)
            {
                Activator.log("Unable to refresh file: " + file.getName(), e); //$NON-NLS-1$
            }
        }
        
    }

    private DocumentDescriptor getDocumentDescriptor(IFile file) {
        final IContentDescription contentDesc = getContentDescription(file);
        DocumentDescriptor descriptor = null;
        if (contentDesc != null) {
            
            //first find a document descriptor that matches
            for (final DocumentDescriptor desc : _myDescriptorMap.values()) {
                if (desc.matches(contentDesc)) {
                    descriptor = desc;
                    break;
                }
            }
        }
        return descriptor;
        

    }

    private IContentDescription getContentDescription(IFile file)
    {
        // A missing file returns null up front, so no descriptor is looked up for it.
        if (!file.exists())
        {
            return null;
        }
        IContentDescription contentDesc = null;
        try {
            contentDesc = file.getContentDescription();
        } catch (CoreException e) {
            // An out-of-sync ResourceException is expected and yields null silently. Any other
            // failure, or one without a status, is logged and also yields null.
            final IStatus status = e.getStatus();
            // if it's not a ResourceException thrown due to the resource
            // being out of sync with the file system, log it
            if (!(e instanceof ResourceException) 
                    || status == null
                    || status.getCode() != IResourceStatus.OUT_OF_SYNC_LOCAL) {
                LoggingService.logException(Activator.getDefault(), e);
            }
            
        }
        return contentDesc;
    }


    private IDocument createDocumentInstance(IFile file, DocumentDescriptor descriptor) {
        return new Document(file, descriptor);
    }

    /**
     * Gives one content-type id per child element, in declaration order. A child without the id
     * attribute adds null, which never matches, because matches calls equals on the file's type
     * id.
     */
    private static List<String> getContentTypes(IConfigurationElement extpt) {
        List<String> contentTypes = new ArrayList<String>();
        
        IConfigurationElement[] extChildren = extpt.getChildren();
        for (final IConfigurationElement element : extChildren) {
            final String type = element.getAttribute(DOC_EXT_CONTENT_TYPE_ID);
            contentTypes.add(type);
        }

        return contentTypes;
    }

}
