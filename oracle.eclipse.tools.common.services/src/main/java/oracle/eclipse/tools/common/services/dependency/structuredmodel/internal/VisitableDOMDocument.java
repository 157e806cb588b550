/*
 * Turns a structured XML document into a visitor walk. The document itself is visited first, and
 * only if the visitor returns true are its top-level elements and comments walked with one DOM
 * TreeWalker. Elements go to VisitableDOMElement, which descends through the same walker, so the
 * walker is shared state whose current node must be put back after each element. Comments go to
 * VisitableDOMNode. VisitableDOMModel builds this wrapper and forwards its accept calls here.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel.internal;

import oracle.eclipse.tools.common.services.dependency.ErrorMessages;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMDocument;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

class VisitableDOMDocument
implements IVisitableDOMDocument
{

    private final IDOMDocument document;

    VisitableDOMDocument( IDOMDocument document )
    {
        // Rejecting null here lets accept call the visitor on the document without checking it
        // first.
        if ( document == null )
        {
            throw new IllegalArgumentException( ErrorMessages.nullDocument );
        }

        this.document = document;
    }

    @Override
    public void accept
    (
        final IStructuredXMLModelVisitor visitor, final NodeFilter filter,
        final IProgressMonitor progressMonitor
    )
    {
        // A monitor cancelled before the call skips even the document visit; a null monitor means
        // the walk cannot be cancelled.
        if ( progressMonitor != null && progressMonitor.isCanceled() )
        {
            return;
        }

        if ( visitor.visit( this.document ) )
        {
            if ( document instanceof DocumentImpl )
            {
                // The caller's filter is applied on top of the element/comment mask, so under the
                // DOM traversal rules a node it rejects is dropped with its whole subtree, while a
                // node it skips still exposes its children.
                final DocumentTraversal traversal = (DocumentTraversal) this.document;

                // Walk elements and comments only
                final TreeWalker walker = traversal.createTreeWalker( this.document,
                    NodeFilter.SHOW_ELEMENT | NodeFilter.SHOW_COMMENT, filter, false );

                Node next = walker.firstChild();

                // Cancellation is checked only between top-level children; once an element's
                // subtree walk has started, it runs to the end.
                while
                ( 
                    next != null && ( progressMonitor == null || ! progressMonitor.isCanceled() )
                )
                {
                    if ( next instanceof IDOMElement )
                    {
                        final VisitableDOMElement vnext = new VisitableDOMElement( (IDOMElement) next );
                        vnext.accept( visitor, walker );
                    }
                    else if ( next instanceof IDOMNode )
                    {
                        final VisitableDOMNode vnext = new VisitableDOMNode( (IDOMNode) next );
                        vnext.accept( visitor );
                    }
                    // The element visit moves the walker into the element's subtree, so the walker
                    // is put back on this child before nextSibling; without this the loop would
                    // continue from a descendant's position.
                    walker.setCurrentNode( next );
                    next = walker.nextSibling();
                }
            }
            else
            {
                // Traversal is only attempted on DocumentImpl, which backs the DocumentTraversal
                // cast above; any other implementation is logged, and the caller gets only the
                // document visit.
                LoggingService.logError( "oracle.eclipse.tools.common.services", "Error document was " +
                    "not a DocumentImpl it was [" +
                    ( document == null ? "null" : document.getClass() ) + "]" );
            }
        }
    }
}
