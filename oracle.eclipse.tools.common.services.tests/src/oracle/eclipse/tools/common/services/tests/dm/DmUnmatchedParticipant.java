package oracle.eclipse.tools.common.services.tests.dm;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.AbstractSimpleCollectionParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client's collection participant that depends on a technology no project has (plugin.xml), so it
 * must never run.
 */
public class DmUnmatchedParticipant extends AbstractSimpleCollectionParticipant
{
   public static final Set<IResource> COLLECTED = ConcurrentHashMap.newKeySet();

   @Override
   public void collect(IResourceCollectionContext resourceContext, IProgressMonitor monitor)
   {
      // Records every resource, with no file filter, so any entry at all shows that the technology
      // filter let this participant run.
      COLLECTED.add(resourceContext.getResource());
   }
}
