package oracle.eclipse.tools.common.services.tests.dm;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.dependency.artifact.discovery.AbstractSimpleDiscoveryParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IResourceDiscoveryContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client's discovery participant for projects named "dm*" (plugin.xml): records the files it is
 * asked to discover.
 */
public class DmDiscoveryParticipant extends AbstractSimpleDiscoveryParticipant
{
   /**
    * A concurrent set, since discovery may call in from several threads. A resource discovered
    * more than once appears once.
    */
   public static final Set<IResource> DISCOVERED = ConcurrentHashMap.newKeySet();

   @Override
   public void discover(IResourceDiscoveryContext context, IProgressMonitor monitor)
   {
      DISCOVERED.add(context.getResource());
   }
}
