/*
 * Eclipse adapter factory that turns an adaptable object into a new NodeCollectionService when
 * that type is requested. It returns null for any other adapter type.
 */
package oracle.eclipse.tools.common.services.dependency.service;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

public class NodeCollectionServicesFactory implements IAdapterFactory {

    public NodeCollectionServicesFactory() {
    }

    @SuppressWarnings("unchecked")
    public synchronized Object getAdapter( Object adaptableObject, 
                                           Class adapterType ) {
        // Each request builds a new service. The adaptable is cast to IFile without a check, so it
        // must be a file.
        if( adapterType == NodeCollectionService.class ){
            return new NodeCollectionService((IFile)adaptableObject);
        }
        
        return null;
    }

    @SuppressWarnings("unchecked")
    public Class[] getAdapterList() {
        return new Class[] { NodeCollectionService.class };
    }

}
