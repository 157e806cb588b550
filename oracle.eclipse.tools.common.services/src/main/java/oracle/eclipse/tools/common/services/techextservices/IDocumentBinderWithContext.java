/*
 * A document binder that can be given a context of settings and can return it.
 */
package oracle.eclipse.tools.common.services.techextservices;

public interface IDocumentBinderWithContext extends IDocumentBinder
{
  void setContext( final IDocumentBinderContext context );
  
  IDocumentBinderContext getContext();
}
