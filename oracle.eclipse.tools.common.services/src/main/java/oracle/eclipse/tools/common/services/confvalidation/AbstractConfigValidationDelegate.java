package oracle.eclipse.tools.common.services.confvalidation;

import java.util.List;

import oracle.eclipse.tools.common.services.catalogue.message.CataloguedMessage;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogue;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.validation.internal.core.ValidationException;

/**
 * Validation delegate implementations should extend this class and override the abstract methods.
 */
public abstract class AbstractConfigValidationDelegate implements IAdaptable {
    /**
     * Null until one is supplied. The no-argument constructor leaves it unset, and
     * ConfigurationValidator sets it afterwards.
     */
    private ProblemCatalogue _catalogue;
    
    /**
     * Create a new instance of this delegate
     */
    public AbstractConfigValidationDelegate() {
        // empty
    }
    
    /**
     * Create a new instance of this delegate with an initial problem catalog
     * @param catalogue problem catalogue to initialize this delegate with
     */
    public AbstractConfigValidationDelegate(ProblemCatalogue catalogue) {
        _catalogue = catalogue;
    }
    
    /**
     * Set the problem catalogue to be used
     * 
     * @param catalogue
     */
    public void setCatalogue(ProblemCatalogue catalogue) {
        _catalogue = catalogue;
    }
    
    /**
     * @return the problem catalogue
     */
    public ProblemCatalogue getCatalogue() {
        return _catalogue;
    }
    
    /**
     * Validate the code/data contained in the file indicated by the validation context. May not return null.
     * 
     * @param context the context containing the information to be validated
     * @return list of validation messages, or an empty list
     * @throws ValidationException
     */
    public abstract List<CataloguedMessage> validate(ValidationContext context) throws ValidationException;

    /**
     * @param context context the context containing the information to be validated
     * @return true if this delegate is enabled for the given context
     */
    public boolean isEnabled(ValidationContext context) {
        // Disabled by default. A subclass must override this, or validate() is never called for
        // it.
        return false;
    }
    
    @Override
    public Object getAdapter(Class adapter) {
        // Adapts to nothing unless a subclass overrides this.
        return null;
    }

    /**
     * @param id facet identifier
     * @param version version
     * @return facet version instance or null
     */
    protected IProjectFacetVersion getFacet(String id, String version) 
    {
        // Returns null when either the facet id or that version is unknown.
        IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet(id);
        if(projectFacet != null){
            return projectFacet.getVersion(version);
        }
        return null;
    }
    
}
