package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.document.IDocumentService;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Instances of this class represent ITechnologyExtension instances - instances of active
 * technologies for a project. Technology extensions provide a set of technology-specific
 * services for client applications to use. These are created when the project is opened
 * and technologies installed, and are destroyed when the project is closed
 * 
 * @noimplement
 * @noextend
 * @hidden
 * @see AbstractTechnologyExtension
 */
public interface ITechnologyExtension extends IAdaptable
{
    /**
     * Returns the technology's identity as it appears in the technology listing.
     *
     * @return {@link String}
     *
     */
    public String getId();
    
    /**
     * Returns the version number of the technology instance To be used along with the identifier for matching
     * 
     * @return {@link String}
     */
    public String getVersion();
    
    /**
     *  Returns the bundle symbolic name where the implementation of the tech extension is located
     * @return {@link String} the symbolic name of the bundle where implementation of this tech ext is located.
     */
    public String getBundleId();
    
    
    /**
     * Returns the {@link Project} containing this technology extension
     * @return {@link Project}
     */
    public Project getProject();
    
    /**
     * Return the implementation identifier used to instantiate this technology extension
     * @return {@link ITechnologyExtensionIdentifier} the code instantiation identifier that the platform used for this tech ext
     */
    public ITechnologyExtensionIdentifier getTechnologyExtensionIdentifier();
    
    /**
     * Get a particular technology-specific project service which this technology provides. The project services in particular provide
     * all of the customizations your technology needs to make across various services, while also providing a high bar for consistency
     * across two technology providers within the system. Although all services will not be customized, they will be provided and therefore
     * providers need only override behavior when necessary.
     * @param <T> the specific IAppService type for which requested
     * @param serviceType the class representing this specific service
     * @return {@link IAppService} 
     */
    public <T extends IAppService> T getAppService(Class<T> serviceType);
    
    /**
     * Returns the document service for the specified document. This method exists so that technology providers can adapt a specific category of document with service providers for those technologies.
     * 
     * @param adapterType the service being requested for the supplied document
     * @param document the document under request
     * @return {@link IDocumentService}
     */
    public <T extends IDocumentService> T getDocumentService(Class<T> adapterType, IDocument document);
}
