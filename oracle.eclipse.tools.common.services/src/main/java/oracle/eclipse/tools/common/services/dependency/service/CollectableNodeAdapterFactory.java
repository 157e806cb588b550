/*
 * Produces the ICollectableNode adapters that NodeCollectionService looks up on structured-model
 * nodes. Elements and comments get an adapter and all other nodes get none.
 */
package oracle.eclipse.tools.common.services.dependency.service;

import oracle.eclipse.tools.common.services.dom.AbstractServiceAdapterFactory;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CollectableNodeAdapterFactory extends AbstractServiceAdapterFactory {
    
    public CollectableNodeAdapterFactory(){     
        // Passes ICollectableNode as the adapter type this factory serves; NodeCollectionService
        // requests adapters with the same class.
        super(ICollectableNode.class);  
    }
    
    @Override  
    protected INodeAdapter createAdapter( INodeNotifier target ){   
        // Text, attribute, document and other node kinds fall through to null, and
        // NodeCollectionService skips any node whose adapter lookup is null.
        if( target instanceof Element || target instanceof Comment) {
            Node n = (Node)target;
            return new CollectableNodeAdapter(n);
        }
        return null;  
    }
}
