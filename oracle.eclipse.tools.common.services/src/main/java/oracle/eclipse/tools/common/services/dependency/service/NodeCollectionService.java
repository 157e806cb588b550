/*
 * Walks the DOM of one workspace file and asks each node that has an ICollectableNode adapter to
 * collect its artifacts. collectArtifacts borrows a read model from the shared structured model
 * manager. It installs a CollectableNodeAdapterFactory on that model so element and comment nodes
 * can produce adapters. It then visits the document's nodes through a DOMVisitorAdapter. IO and
 * core failures are logged and not thrown, and a model that was obtained is always released in the
 * finally block.
 */
package oracle.eclipse.tools.common.services.dependency.service;

import java.io.IOException;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dom.util.AbstractDOMNodeVisitor;
import oracle.eclipse.tools.common.services.dom.util.DOMVisitorAdapter;
import oracle.eclipse.tools.common.services.dom.util.IVisitor;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Node;

public class NodeCollectionService {

    /**
     * The file whose model is read; it is set once by the constructor.
     */
    private IFile _adaptableObject;
    
    /**
     * @param adaptableObject
     */
    public NodeCollectionService( IFile adaptableObject ) {
        _adaptableObject = adaptableObject;
    }
    
    public void collectArtifacts(){
        IModelManager manager = StructuredModelManager.getModelManager();
        IStructuredModel model = null;
        try {
            // Each successful getModelForRead takes a read reference that needs exactly one
            // releaseFromRead. If this call throws, model stays null and the finally block
            // releases nothing.
            model = manager.getModelForRead(_adaptableObject);
            
            final CollectableNodeAdapterFactory factory = new CollectableNodeAdapterFactory();  
            // The factory is installed before the traversal so the getAdapterFor calls in the
            // visitor can reach it.
            factory.ensureFactoryIsInstalled(model);
            
            IDOMDocument document = ((IDOMModel) model).getDocument();
            DOMVisitorAdapter visitorAdapter = new DOMVisitorAdapter(document);
            IVisitor<Node> testVisitor = new AbstractDOMNodeVisitor() {
                public void visit(Node curNode) {
                    // check node type
                    if( curNode instanceof INodeNotifier){
                        INodeNotifier node = (INodeNotifier)curNode;
                        ICollectableNode adapterFor = 
                            (ICollectableNode)node.getAdapterFor(ICollectableNode.class);
                        if( adapterFor != null){
                            adapterFor.collectArtifacts();
                        }
                    }
                }
            };
            
            visitorAdapter.accept(testVisitor);
        } catch ( IOException ioe ) {
            // Both exception kinds are only logged, so the caller gets no signal that collection
            // failed.
            LoggingService.logException( Activator.getDefault(), ioe, 
                                         "Problem during node collection");
        } catch ( CoreException e ) {
            LoggingService.logException( Activator.getDefault(), e, 
                                         "Problem during node collection");
        } finally{
            if( model != null){
                model.releaseFromRead();
            }
        }
        
    }

}
