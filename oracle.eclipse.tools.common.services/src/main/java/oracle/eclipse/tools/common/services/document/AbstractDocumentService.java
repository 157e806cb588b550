/*
 * Base for document services: keeps the document passed at construction and resolves the project
 * through that document, so subclasses only add their service behavior.
 */
package oracle.eclipse.tools.common.services.document;

import oracle.eclipse.tools.common.services.project.Project;

public abstract class AbstractDocumentService implements IDocumentService {

    private IDocument _doc;

    public AbstractDocumentService(final IDocument doc) {
        _doc = doc;
    }

    protected Project getProject() {
        // Throws NullPointerException if the service was constructed with a null document.
        return _doc.getProject();
    }

    public IDocument getDocument() {
        return _doc;
    }

}
