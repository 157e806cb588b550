/*
 * Wraps an IDOMModel so a visitor can walk its document. Both accept forms forward to a
 * VisitableDOMDocument built once from the model's document. dispose releases the model's read
 * reference and then disposes the optional provider, ending this wrapper's use of the model, so
 * accept calls belong before it.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel.internal;

import oracle.eclipse.tools.common.services.dependency.ErrorMessages;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IModelProvider;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.traversal.NodeFilter;

/**
 * The DOM Model has no 'Visitable' document.  This class, coupled with VisitableDOMDocument, provides
 * that service.
 * 
 */
public class VisitableDOMModel
    implements IVisitableDOMModel
    {
        private final IDOMModel model;

        private final VisitableDOMDocument document;

        /**
         * May be null; dispose only disposes it when it is present.
         */
        private final IModelProvider modelProvider;

        public VisitableDOMModel( final IModelProvider modelProvider, final IDOMModel model )
        {
            if ( model == null )
            {
                throw new IllegalArgumentException(ErrorMessages.nullModel);
            }

            this.model = model;

            final IDOMDocument doc = model.getDocument();

            // Null when the model returns no document.
            this.document = doc == null ? null : new VisitableDOMDocument(doc);

            this.modelProvider = modelProvider;
        }

        @Override
        public void dispose()
        {
            // An IllegalStateException from releasing the read reference is swallowed so that the
            // provider below is still disposed.
            try
            {
                model.releaseFromRead();
            }
            catch(final IllegalStateException e)
            {
                // ignored
            }

            if ( this.modelProvider != null)
            {
                this.modelProvider.dispose();
            }
        }

        @Override
        public void accept( final IStructuredXMLModelVisitor visitor )
        {
            // Convenience form: with no node filter, every element and comment is shown, and the
            // monitor never reports cancellation.
            this.accept( visitor, null, new NullProgressMonitor() );
        }

        @Override
        public void accept( final IStructuredXMLModelVisitor visitor, final NodeFilter filter,
            final IProgressMonitor progressMonitor )
        {
            this.document.accept( visitor, filter, progressMonitor );
        }

        @Override
        public IDOMModel getModel()
        {
            return this.model;
        }
    }
