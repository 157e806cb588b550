/*
 * Document service that binds a target observable value to a model value in a data binding
 * context. canBind tests a pair before createBinding is called, and the service also reports a
 * plugin type and a priority.
 */
package oracle.eclipse.tools.common.services.techextservices;

import oracle.eclipse.tools.common.services.document.IDocumentService;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public interface IDocumentBinder extends IDocumentService
{
  String getPluginType();
  
  boolean canBind(IObservableValue target, IObservableValue model);
  
  Binding createBinding(DataBindingContext ctx, IObservableValue target, IObservableValue model);
  
  int getPriority();
}
