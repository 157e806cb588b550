package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.jsf.context.IModelContext;

/**
 * Model <tt>IModelContext</tt> which uses a file as its underlying source.
 */
public interface IFileContext extends IModelContext {

    /**
     * @return the underlying IFile for the source of this context
     */
    public IFile getFile();
}
