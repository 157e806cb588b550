package oracle.eclipse.tools.common.services.documentservices;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.document.AbstractDocumentService;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentService;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

/**
 *
 * This abstract class provides an entry point to allow a document service layered on top of a technologies document services.
 *
 */
public abstract class TechComposingDocumentService<SERVICE_TYPE extends IDocumentService>
                                                                                            extends AbstractDocumentService {

    public TechComposingDocumentService(IDocument doc) {
        super(doc);
    }

    /**
     *
     * A helper method for use by subclasses to create a list of document services for a given document service type.
     *
     * @param serviceType The document service type.
     * @return A list of document services for the requested type.
     */
    protected final List<SERVICE_TYPE> createComposedServiceList(Class<SERVICE_TYPE> serviceType) {
        // A new list on each call, so callers may sort or change it freely.
        List<SERVICE_TYPE> result = new ArrayList<SERVICE_TYPE>();
        // One entry per technology extension on the project that supplies this service type;
        // extensions returning null are skipped, so the list may be empty.
        for (ITechnologyExtension techExt : getProject().getTechnologyExtensions()) {
            SERVICE_TYPE documentService = techExt.getDocumentService(serviceType, getDocument());
            if (documentService != null) {
                result.add(documentService);
            }
        }
        return result;
    }


}
