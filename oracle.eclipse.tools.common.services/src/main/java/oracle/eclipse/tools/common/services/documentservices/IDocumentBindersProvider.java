/*
 * Declares a document service that creates a data binding between a tag attribute's observable
 * value and a model value, optionally with a binder context.
 */
package oracle.eclipse.tools.common.services.documentservices;

import oracle.eclipse.tools.common.services.document.IDocumentService;
import oracle.eclipse.tools.common.services.techextservices.IDocumentBinderContext;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public interface IDocumentBindersProvider extends IDocumentService {

    public Binding createBinding(DataBindingContext dbc, IObservableValue tagAttribute, IObservableValue modelValue);

    /**
     * Same as the three-argument form, but also passes a binder context; DocumentBindersProvider
     * returns null when no binder accepts the pair.
     */
    public Binding createBinding(DataBindingContext dbc, IObservableValue tagAttribute, IObservableValue modelValue,
                                 IDocumentBinderContext context);
}
