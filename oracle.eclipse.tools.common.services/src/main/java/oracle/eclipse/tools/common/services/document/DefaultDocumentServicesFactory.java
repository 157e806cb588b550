package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Document service factory that supports only the IDocument class.
 * <p>
 * Service factories which provide additional adapter types should compose this
 * object (get a document reference from this factory) and return the desired
 * adapter capability.
 * <p>
 * Special consideration should be taken when reusing documents since the
 * lifespan of a document may affect its usage.
 * 
 * @see DocumentServicesFactory
 * 
 */
public class DefaultDocumentServicesFactory extends DocumentServicesFactory
        implements IAdapterFactory {
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // The cast assumes this factory is only registered for IFile adaptables; any other type
        // fails with ClassCastException.
        final IDocument doc = getDocument((IFile)adaptableObject);
        // Only IDocument is served; every other adapter type, or a file without a project
        // document, yields null.
        if (null != doc && adapterType == IDocument.class) {
            return doc;
        }
        return null;
    }

}
