package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Plug-in that collects dependencies for single resources within a project-wide collection run.
 */
public interface ICollectionParticipant 
{
	/**
	 * Called just before collection is started and can be used to prepare caches and/or set up listeners.
	 */
	void startCollecting(CollectionContext ctx, IProgressMonitor monitor);
	
	/**
	 * Called when collection was stopped for the participating entity and can be used to clean up caches and/or listeners added
	 * in the startCollecting() method before.
	 */
	IStatus stopCollecting(IProgressMonitor monitor);
	
	/**
	 * Collect dependencies for the specified resource
	 * @param resourceContext
	 * @param monitor
	 */
	void collect(IResourceCollectionContext resourceContext, IProgressMonitor monitor);
	
	/**
	 * Return a set of all additional resources that must be included within the collection run, based on the
	 * specified set of resources changed.
	 * The implementation of this method must never include any resource from the set
	 * of resources changed to the set of resources it returns.
	 * Implementations of this method should never modify the provided set of resources changed.
	 * @param project the project for which the collection run is being performed
	 * @param resourcesChanged the set of changed resources (resources added, removed or those whose content has changed since the last collection run)
	 * @param monitor
	 */
	Set<IResource> getDependentResources(IProject project, Set<IResource> resourcesChanged, IProgressMonitor monitor);
}
