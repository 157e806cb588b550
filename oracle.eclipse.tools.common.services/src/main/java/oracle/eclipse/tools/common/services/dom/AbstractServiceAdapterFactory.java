package oracle.eclipse.tools.common.services.dom;

import org.eclipse.wst.sse.core.internal.model.FactoryRegistry;
import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * Base service adapter factory that allows adding adapters to the DOM model in a safe fashion.
 * 
 * 
 */
public abstract class AbstractServiceAdapterFactory extends AbstractAdapterFactory {

    /**
     * One lock shared by all factories, so two factory objects cannot both install for the same
     * key at the same time.
     */
    private static final Object _lock = new Object();

    protected AbstractServiceAdapterFactory() {
        super();
    }

    public AbstractServiceAdapterFactory(Object adapterKey, boolean registerAdapters) {
        super(adapterKey, registerAdapters);
    }

    public AbstractServiceAdapterFactory(Object adapterKey) {
        super(adapterKey);
    }

    /**
     * Safely (make repeated attempts to install will work) installs this factory to theFactoryRegistry for the given
     * model.
     * 
     * @param model Model to install this factory into.
     * @return An INodeAdapterFactory that can be used to retrieve adapters of the type this factory installs.
     */
    final public INodeAdapterFactory ensureFactoryIsInstalled(IStructuredModel model) {
        synchronized (_lock) {
            FactoryRegistry factoryRegistry = model.getFactoryRegistry();
            // The lookup is by adapter key, so a different instance with the same key counts as
            // installed and is the one returned.
            INodeAdapterFactory factory = factoryRegistry.getFactoryFor(getAdapterKey());
            if (factory == null) {
                factory = this;
                factoryRegistry.addFactory(factory);
            }
            // May be an existing factory rather than this one; callers should use the returned
            // value.
            return factory;
        }
    }

}
