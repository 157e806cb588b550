/*
 * Composes the document binders contributed by the project's technology extensions and hands each
 * binding request to the first binder that accepts it. Every call rebuilds the binder list from
 * the extensions and orders it by priority. It then gives context-aware binders the caller's
 * context and asks each binder in turn whether it can bind the attribute and model pair.
 */
package oracle.eclipse.tools.common.services.documentservices.internal;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.documentservices.IDocumentBindersProvider;
import oracle.eclipse.tools.common.services.documentservices.TechComposingDocumentService;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinder;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderContext;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderWithContext;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public final class DocumentBindersProvider extends TechComposingDocumentService<IDocumentBinder>
                                      implements IDocumentBindersProvider {

    public DocumentBindersProvider(IDocument doc) {
        super(doc);
    }

    @Override
    public Binding createBinding(DataBindingContext dbc, final IObservableValue tagAttribute,
                                 IObservableValue modelValue) {
        return createBinding(dbc, tagAttribute, modelValue, null);
    }

    @Override
    public Binding createBinding(DataBindingContext dbc, final IObservableValue tagAttribute,
                                 IObservableValue modelValue, IDocumentBinderContext context) {
        // Built fresh on each call and holding only extensions that return a non-null binder for
        // this document.
        List<IDocumentBinder> binders = createComposedServiceList(IDocumentBinder.class);
        // Sort from lowest to highest priority; the first binder that can bind wins.
        Collections.sort(binders, new Comparator<IDocumentBinder>() {
            @Override
            public int compare(IDocumentBinder binder0, IDocumentBinder binder1) {
                // Ascending order: priorities 2 and 5 give -3, so the priority-2 binder is tried
                // first; Collections.sort is stable, so equal priorities keep extension order.
                return binder0.getPriority() - binder1.getPriority();
            }
        });
        for (IDocumentBinder binder : binders) {
            // The context, null when called through the three-argument overload, is set before
            // canBind so the binder has it for its decision.
            if (binder instanceof IDocumentBinderWithContext) {
                ((IDocumentBinderWithContext)binder).setContext(context);
            }
            if (binder.canBind(tagAttribute, modelValue)) {
                return binder.createBinding(dbc, tagAttribute, modelValue);
            }
        }
        // Reached when no extension supplies a binder or no binder can bind the pair.
        return null;
    }

}
