package oracle.eclipse.tools.common.services.document;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.common.internal.managedobject.IManagedObject;

/**
 * A document is a physical descriptor of a resource. It is usually
 * represented by the following input</br> <i>content-type, IFile</i></br>
 * <p>
 * Some examples of content types are:
 * <ul>
 * <li><i>text/xml</i></li>
 * <li><i>text/html</i></li>
 * <li><i>etc...</i></li>
 * </ul>
 * </p>
 * <p>
 * Based on those inputs, the framework creates a {@link IDocument} which could
 * be akin to an XML document, a Ruby Document, a Java document, etc... This
 * depends on how this IDocument extension point is used to register the
 * content-type to the associated content and service adapters.
 * </p>
 * <p>
 * For example, if a content-type of <i>text/html</i> is contributed to this
 * IDocument factory, it will register an IDocument factory to handle HTML files. 
 */
public interface IDocument extends IAdaptable, IManagedObject { 
    /**
     * Return the file stored in this document.
     * 
     * @return the IFile for this document.
     */
    public IFile getFile();

    /**
     * @return the Project associated with this document.
     */
    public Project getProject();

    /**
     * Returns the document type (similar to content type) this document was
     * created from.
     * 
     * @return the document type ID
     */
    public String getDocumentType();
    
    /**
     * Reset the document view of the file. 
     */
    public void reset();

    /**
     * @return true if this document has been disposed
     */
    public boolean isDisposed();

    /**
     * Add a listener for when the document is disposed 
     * @param listener listener to be notified when the document
     * is about to be disposed
     */
    public void addDisposedListener(final IDocumentDisposedListener listener);
    
    /**
     * Remove a document disposed listener
     * @param listener listener to be removed
     */
    public void removeDisposedListener(final IDocumentDisposedListener listener);
}
