package oracle.eclipse.tools.common.services.dom;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

/**
 * Base for adapters of structured DOM nodes. Adapter factories register under a type key such as
 * ICollectableNode.class, and the node asks its adapters with that key, so an adapter answers for
 * every class or interface it is an instance of.
 */
public abstract class AbstractNodeAdapter implements INodeAdapter {

    public boolean isAdapterForType(Object type) {
        // Keys that are not Class objects, such as strings or null, always give false.
        return type instanceof Class && ((Class<?>) type).isInstance(this);
    }

    /**
     * Adapters here do not follow changes of the node; notifications are ignored.
     */
    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
            Object newValue, int pos) {
    }
}
