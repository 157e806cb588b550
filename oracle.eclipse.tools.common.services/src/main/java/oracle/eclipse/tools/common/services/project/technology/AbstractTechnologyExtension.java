package oracle.eclipse.tools.common.services.project.technology;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentService;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;

import org.eclipse.core.runtime.Platform;

/**
 * Base class of the technology extensions. Subclasses are named by the class attribute of the
 * technology extension point and need a public constructor (Project, ITechnologyDescriptor).
 * <p>
 * App services and adapters are the extension itself when it implements the requested type,
 * otherwise whatever the platform adapter manager answers for the extension. Document services
 * come from {@link #getDocumentServiceAdapterFactory()} and are cached per type and document
 * until {@link #close()}.
 * 
 * @hidden
 */
public abstract class AbstractTechnologyExtension implements ITechnologyExtension
{
    private final Project _project;
    private final ITechnologyDescriptor _descriptor;
    
    /**
     * HashMap is not thread-safe, so every access synchronizes on the map itself.
     */
    private final Map<TechnologyDocumentServiceAdapterFactory.AdapterCacheKey, IDocumentService> _documentServices = new HashMap<TechnologyDocumentServiceAdapterFactory.AdapterCacheKey, IDocumentService>();
    
    public AbstractTechnologyExtension(Project project, ITechnologyDescriptor descriptor)
    {
        _project = project;
        _descriptor = descriptor;
    }
    
    public String getId()
    {
        return getTechnologyExtensionIdentifier().getId();
    }
    
    public String getVersion()
    {
        return getTechnologyExtensionIdentifier().getVersion();
    }
    
    public String getBundleId()
    {
        return getTechnologyExtensionIdentifier().getBundleId();
    }
    
    public Project getProject()
    {
        return _project;
    }
    
    public ITechnologyExtensionIdentifier getTechnologyExtensionIdentifier()
    {
        return _descriptor.getTechnologyIdentifier();
    }
    
    public <T extends IAppService> T getAppService(Class<T> serviceType)
    {
        return getAdapter(serviceType);
    }
    
    public <T> T getAdapter(Class<T> adapter)
    {
        // isInstance accepts any interface or superclass this object has, so a subclass offers a
        // service simply by implementing it. The adapter manager is asked only otherwise.
        if(adapter.isInstance(this))
        {
            return adapter.cast(this);
        }
        // loads the plug-in of a registered adapter factory if needed; null when none answers
        return adapter.cast(Platform.getAdapterManager().loadAdapter(this, adapter.getName()));
    }
    
    /**
     * Returns the factory of this technology's document services. By default this is the
     * {@link TechnologyDocumentServiceAdapterFactory} that the platform adapter manager answers
     * for this extension, or null, in which case the technology offers no document service.
     */
    protected TechnologyDocumentServiceAdapterFactory getDocumentServiceAdapterFactory()
    {
        return getAdapter(TechnologyDocumentServiceAdapterFactory.class);
    }
    
    public <T extends IDocumentService> T getDocumentService(Class<T> adapterType, IDocument document)
    {
        // The factory is looked up again on every call; only the services are cached, not the
        // factory.
        TechnologyDocumentServiceAdapterFactory factory = getDocumentServiceAdapterFactory();
        if(factory == null)
        {
            return null;
        }
        // The factory's comparator for this type is part of the key, so documents are matched
        // according to that comparator.
        TechnologyDocumentServiceAdapterFactory.AdapterCacheKey key = new TechnologyDocumentServiceAdapterFactory.AdapterCacheKey(adapterType, document, factory.getHashingComparator(adapterType));
        // lookup, creation and insert under one lock, so one service is created per key
        synchronized(_documentServices)
        {
            IDocumentService service = _documentServices.get(key);
            if(service == null)
            {
                service = factory.createAdapter(adapterType, document);
                // A null result is never cached, so the factory is asked again on the next call. A
                // service the factory declines to cache is created anew on every call.
                if(service != null && factory.shouldCacheAdapter(adapterType, service, document))
                {
                    _documentServices.put(key, service);
                }
            }
            // Class.cast passes null through. It throws ClassCastException when the factory
            // returns a service that is not of adapterType.
            return adapterType.cast(service);
        }
    }
    
    /**
     * Releases the cached document services. Called when the technology leaves the project or
     * changes version; subclasses that hold more should extend it.
     */
    public void close()
    {
        synchronized(_documentServices)
        {
            _documentServices.clear();
        }
    }
}
