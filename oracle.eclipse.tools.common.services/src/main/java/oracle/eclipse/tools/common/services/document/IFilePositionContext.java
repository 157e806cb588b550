package oracle.eclipse.tools.common.services.document;

/**
 * Model <tt>IModelContext</tt> which uses a file and a position as its underlying source.
 */
public interface IFilePositionContext extends IFileContext {
    /**
     * Get the cursor offset.
     * @return offset
     */
    public int getOffset();
}
