package oracle.eclipse.tools.common.services.project.technology;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Technology Extension property tester class used to provide information about whether the
 * specified file is part of specific technology extension identifier or version.
 *
 * @see TechnologyExtensionsServicesContributionInstantiatorStrategy
 * 
 * @hidden
 */
public final class TechnologyExtensionPropertyTester extends PropertyTester 
{
    private static final String TECH_EXT_PROP_NAME = "technologyExtension";
    
    /**
     * Returns the IProject for the receiver or null if it can't be determined
     * @param receiver the IResource, IProject artifcat to extract project from
     * @return {@link IProject}
     */
    public static IProject getProject(Object receiver)
    {
        // Resolution order is IResource, then IArtifact, then adaptation to each in turn; anything
        // else, including null, yields null.
        if (receiver != null)
        {
            if (receiver instanceof IResource)
            {
                return ((IResource) receiver).getProject();
            }
            else if (receiver instanceof IArtifact)
            {
                return ((IArtifact) receiver).getProject();
            }
            else if (receiver instanceof IAdaptable)
            {
                IAdaptable adaptable = (IAdaptable) receiver;
                // Recursing on the adapter result is safe for null, since that returns null at
                // once.
                IProject project = getProject(adaptable.getAdapter(IResource.class));
                if (project == null)
                {
                    project = getProject(adaptable.getAdapter(IArtifact.class));
                }
                return project;
            }
        }
        return null;
    }
    
    @Override 
    public boolean test(Object receiver, String property, Object[] args, Object value)
    {
        // This tester is registered for one property only; any other name is a configuration
        // error, not a false result.
        if(!property.equals(TECH_EXT_PROP_NAME))
        {
            throw new IllegalStateException();
        }
        
        IProject project = getProject(receiver);
        if(project == null)
        {
            return false;
        }
        
        // A null value throws NullPointerException here.
        return isTechExtensionEnabled(value.toString(), project);
    }
    
   private boolean isTechExtensionEnabled(String formattedString, IProject project)
   {
       String id   = null;
       String version      = null;
       
       // the value is either "id" or "id:version"
       int colonIndex = formattedString.indexOf(':');
       if(colonIndex == -1)
       {
           // no version, match on the id only
           id = formattedString;
       }
       else
       {
           id = formattedString.substring(0, colonIndex);
           version = formattedString.substring(colonIndex + 1); 
       }
       
       // look for an active tech extension of the project with a matching id and version
       Project prj = (Project) Platform.getAdapterManager().loadAdapter(project, Project.class.getName());
       Set<ITechnologyExtension> activeExtensions = prj.getTechnologyExtensions();
       for(ITechnologyExtension ext : activeExtensions)
       {
           if(ext.getId().equals(id))
           {
               // Without a version any version matches. Example: "web" matches an active "web" at
               // version 2.0, while "web:1.0" does not.
               if(version == null || ext.getVersion().equals(version))
               {
                   return true;
               }
           }
       }
       return false;
   }
}
