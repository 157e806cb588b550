package oracle.eclipse.tools.common.services.project.technology;

import java.lang.reflect.Constructor;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

/**
 * A class instance is used to instantiate {@link ITechnologyExtension} on the behalf
 * of the {@link DefaultTechnologyDiscoveryProvider} when a technology extension is detected as active
 * 
 * @hidden
 */
public class TechnologyExtensionsFactory
{
    private static TechnologyExtensionsFactory _factory;
    
    public static synchronized TechnologyExtensionsFactory getInstance()
    {
        if (_factory == null)
        {
            // Lazy singleton; the method is synchronized so concurrent first calls still create
            // only one factory.
            _factory = new TechnologyExtensionsFactory();
        }
        return _factory;
    }
    
    private TechnologyExtensionsFactory ()
    {
    }
    
    public ITechnologyExtension create(Project project, ITechnologyDescriptor desc)
    {
        ITechnologyExtension ext = null;
        
        // load class for this tech descriptor. 
        Class<AbstractTechnologyExtension> klass = PluginUtil.loadClass(desc.getTechnologyIdentifier().getBundleId(), desc.getTechnologyIdentifier().getImplementationClassName(), AbstractTechnologyExtension.class);
        if(klass != null)
        {
            // construct tech ext from project
            Class<?>[] paramTypes = new Class<?>[]{Project.class, ITechnologyDescriptor.class};
            try
            {
                // Requires a public constructor taking exactly (Project, ITechnologyDescriptor).
                Constructor<AbstractTechnologyExtension> constructor = klass.getConstructor(paramTypes);
                ext = constructor.newInstance(project, desc);
            }
            catch(Exception e)
            {
                // Any reflective or constructor failure is logged and returns null; callers must
                // tolerate a null extension.
                LoggingService.logException(Activator.getDefault(), e);
            }
        }
        return ext;
    }
}
