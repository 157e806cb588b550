package oracle.eclipse.tools.common.services.document;

/**
 * Interface for classes that listen for document disposal.
 */
public interface IDocumentDisposedListener {
    /**
     * The listener has been notified that the document is disposed
     * 
     * @param disposedDocument
     *            the {@link IDocument} that has been disposed.
     */
    public void notifyDisposed(final IDocument disposedDocument);
}
