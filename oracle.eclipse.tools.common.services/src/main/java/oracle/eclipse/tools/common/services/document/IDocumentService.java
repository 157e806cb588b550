package oracle.eclipse.tools.common.services.document;

/**
 * Services that are tied to a single IDocument.
 */
public interface IDocumentService {
    
    /**
     * @return the document for which this service applies
     */
    public IDocument getDocument();

}
