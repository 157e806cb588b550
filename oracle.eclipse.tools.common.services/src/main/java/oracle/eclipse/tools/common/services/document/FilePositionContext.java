package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;

/**
 * Simple <tt>IFilePositionContext</tt> implementation.  Also implements <tt>IAdaptable</tt>, returning <tt>this</tt>
 * if <tt>IFilePositionContext.class</tt> is requested, or the underlying <tt>IFile</tt> if <tt>IFile.class</tt> is requested.
 *
 */
public class FilePositionContext implements IFilePositionContext {
    /**
     * Defaults to 0 when only a file is given; no range check is made against the file length.
     */
    private final int _offset;
    private final IFile _file;

    /**
     * Create a FilePositionContext
     * @param file the file for which the context is being created
     */
    public FilePositionContext(IFile file) {
        this(0, file);
    }

    /**
     * Create a FilePositionContext
     * @param offset the cursor offset of the context
     * @param file the file for which the context is being created
     */
    public FilePositionContext(int offset, IFile file) {
        // Fail fast so getFile and getAdapter never return a null file.
        if (file == null) throw new NullPointerException();
        _offset = offset;
        _file = file;
    }

    /**
     * @return cursor offset
     */
    public int getOffset() {
        return _offset;
    }

    public IFile getFile() {
        return _file;
    }

    /**
     * Get an adapter for the given type.  Code which supports adaption on <tt>FilePositionContext</tt> should
     * use the explicit <tt>IFilePositionContext</tt> or <tt>IFileContext</tt> types where possible.
     *
     * @param adapter adapter request
     * @return <tt>this</tt> if the adapter type is <tt>IFilePositionContext</tt>, or <tt>file</tt> if
     * <tt>IFile</tt> - and <tt>null</tt> for any other type
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // Identity comparison: requesting IFileContext.class or a subtype returns null, not this.
        if (adapter == IFilePositionContext.class) {
            return this;
        } else if (adapter == IFile.class) {
            return getFile();
        } else {
            return null;
        }
    }
}
