package oracle.eclipse.tools.common.services.project.app.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Provides access to one or more {@link ITechnologyExtension}s of a project to assist in implementing 
 * a Project's {@link Project#getAppService(Class)} method. 
 * @see IAdapterFactory
 */
public abstract class AppServicesFactory implements IAdapterFactory
{
    /**
     * Returns the first technology extension whose runtime class is assignable to adapterClass, or
     * null when none matches. Order follows the project's extension set.
     */
    protected ITechnologyExtension getSingleTechExtAdapter(Project proj, Class<?> adapterClass)
    {
        Iterator<ITechnologyExtension> iter = proj.getTechnologyExtensions().iterator();
        while (iter.hasNext())
        {
            ITechnologyExtension techExt = iter.next();

            if (adapterClass.isAssignableFrom(techExt.getClass()))
            {
                return techExt;
            }
        }
        return null;
    }
    
    /**
     * Convenience method to evaluate a given project's Technology Extensions and find
     * the first one that returns a service of the requested type.  This is useful if
     * application services are contributed by one of possibly multiple Technology Extensions. 
     * This iterates over all contributed Technology Extensions and calls getAppService on 
     * each of these. The first one that returns non null is returned to the caller.
     * @param proj the project in question
     * @param appServiceClass the type of requested service
     * @return the application service or null if none can be returned.
     */
    protected <T extends IAppService> T getFirstTechExtToAnswer(Project proj, Class<T> appServiceClass)
    {
        Iterator<ITechnologyExtension> iter = proj.getTechnologyExtensions().iterator();
        while (iter.hasNext())
        {
            ITechnologyExtension techExt = iter.next();

            T returnVal = techExt.getAppService(appServiceClass);
            if (returnVal != null)
            {
                return returnVal;
            }
        }
        return null;
    }
    
    /**
     * Collects every technology extension assignable to adapterClass; returns an empty list, never
     * null, when none match.
     */
    protected List<ITechnologyExtension> getTechExtAdapters(Project proj, Class<?> adapterClass)
    {
        List<ITechnologyExtension> exts = new ArrayList<ITechnologyExtension>();
        for (ITechnologyExtension techExt : proj.getTechnologyExtensions())
        {
            if (adapterClass.isAssignableFrom(techExt.getClass()))
            {
                exts.add(techExt);
            }
        }
        return exts;
    }
  
}
