package oracle.eclipse.tools.common.services.tests;

import oracle.eclipse.tools.common.services.dependency.artifact.discovery.AbstractSimpleDiscoveryParticipant;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.AppServicesFactory;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The test bundle's technology "tech.test", as a client plug-in contributes it (see plugin.xml): active while
 * the facet "tech.facet" is installed, it answers the project's web root ("/" is the folder "web").
 */
public class TechClient extends AbstractTechnologyExtension implements IWebRootResolver
{
   public TechClient(Project project, ITechnologyDescriptor descriptor)
   {
      super(project, descriptor);
   }

   /** Set once the project's discovery provider closes this extension. */
   volatile boolean closed;

   @Override
   public void close()
   {
      // A volatile write, so a test thread polling closed sees it.
      closed = true;
      super.close();
   }

   public IResource getResourceForPath(String appRelativePath)
   {
      // A path that names no existing member under web gives null.
      return getProject().getEclipseProject().getFolder("web").findMember(appRelativePath);
   }

   /** Install/uninstall delegate of the facet: the facet carries no files of its own. */
   public static class FacetDelegate implements IDelegate
   {
      /**
       * Does nothing: installing the facet only has to make the technology active.
       */
      public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
            throws CoreException
      {
      }
   }

   /** Hands the project's app services on to its technologies. */
   public static class AppServices extends AppServicesFactory
   {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      public Object getAdapter(Object adaptableObject, Class adapterType)
      {
         // The adaptable is taken to be a Project; the answer comes from the first of its
         // technology extensions that gives one.
         return getFirstTechExtToAnswer((Project) adaptableObject, adapterType);
      }

      public Class<?>[] getAdapterList()
      {
         // Only IWebRootResolver is offered, the interface TechClient implements.
         return new Class<?>[] { IWebRootResolver.class };
      }
   }

   /** Discovery participant that depends on the technology. */
   public static class Participant extends AbstractSimpleDiscoveryParticipant
   {
   }
}
