package oracle.eclipse.tools.common.services.document;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Base document service factory which resolves the IDocument of a file.
 * <p>
 * Service factories which provide additional adapter types should compose this
 * object (get a document reference from this factory) and return the desired
 * adapter capability.
 * <p>
 * Special consideration should be taken when reusing documents since the
 * lifespan of a document may affect its usage.
 * 
 * @see DefaultDocumentServicesFactory
 * 
 */
public abstract class DocumentServicesFactory implements IAdapterFactory {
    /**
     * Given an <tt>IFile</tt> reference, returns the corresponding <tt>IDocument</tt>,
     * if one is available, or <tt>null</tt> if none.
     * 
     */
    public IDocument getDocument(IFile file) {
        // Throws NullPointerException for a null file.
        IProject iProject = file.getProject();
        // Files in projects without a Project adapter have no document, giving null.
        Project oepeProject = iProject.getAdapter(Project.class);
        if (oepeProject != null) {
            return oepeProject.getDocumentManager().getDocument(file);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Class[] getAdapterList() {
        // Callers relying on IAdapterFactory#getAdapterList to discover types will fail;
        // registration must list the types explicitly.
        throw new UnsupportedOperationException("DocumentServicesFactory does not support getAdapterList.");
    }
}
