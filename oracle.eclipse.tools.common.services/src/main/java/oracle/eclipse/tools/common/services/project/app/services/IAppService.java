package oracle.eclipse.tools.common.services.project.app.services;

/**
 *  Holder for application-specific services that a {@link ITechnologyExtension} may offer. 
 *  IDE-specific services are offered by IDE extension points such as Eclipse adapters ({@link IAdapterFactory}).
 */
public interface IAppService
{
}
