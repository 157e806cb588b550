/*
 * Adapts a Project to IDiscoveryStore by building a DiscoveryStore for it; any other object or
 * adapter type gets null.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.AppServicesFactory;

/**
 * Hands out a project's {@link IDiscoveryStore} application service.
 */
public class DiscoveryStoreFactory extends AppServicesFactory {
    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof Project && adapterType == IDiscoveryStore.class) {
            // A new store on every call; nothing is cached here, so two calls give two distinct
            // instances.
            return new DiscoveryStore((Project) adaptableObject);
        }
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class[] getAdapterList() {
        return new Class[] { IDiscoveryStore.class };
    }
}
