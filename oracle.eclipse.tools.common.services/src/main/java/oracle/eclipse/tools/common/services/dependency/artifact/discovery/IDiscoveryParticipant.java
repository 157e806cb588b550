package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Lifecycle: startDiscovery is called once for a set of changes, discover or
 * discoverFromExistingModel per resource, then stopDiscovery to collect the overall status.
 */
public interface IDiscoveryParticipant
{
	/**
	 * Start discovery on the changed resources in the provided context
	 * 
	 * @param context
	 *            wrapper object specifying the state of the change
	 * @param monitor
	 *            progress monitor to be notified of progress
	 */
	public void startDiscovery (IDiscoveryContext context, IProgressMonitor monitor);

	/**
	 * Stop discovery 
	 * 
	 * @param monitor
	 *            progress monitor to be notified of progress
	 * @return status of the discovery operation
	 */
	public IStatus stopDiscovery (IProgressMonitor monitor);

	/**
	 * Perform discover on the changed resource in the supplied context
	 * 
	 * @param context
	 *            wrapper object specifying the state of the change
	 * @param monitor
	 *            progress monitor to be notified of progress
	 */
	public void discover (IResourceDiscoveryContext context, IProgressMonitor monitor);

	/**
	 * Perform discover process using an existing DOMModel of the resource
	 * 
	 * @param context
	 *            wrapper object specifying the state of the change
	 * @param model
	 *            persistent DOM representation of the resource
	 * @param monitor
	 *            progress monitor to be notified of progress
	 */
	public void discoverFromExistingModel (IResourceDiscoveryContext context, IVisitableDOMModel model,
			IProgressMonitor monitor);

	/**
	 * @param project
	 *            project containing the changed resources
	 * @param changedResources
	 *            resources that have changed
	 * @param monitor
	 *            progress monitor to be notified of progress
	 * @return resources that depend on the changed resources
	 */
	public Set<IResource> getDependentResources (IProject project, Set<IResource> changedResources,
			IProgressMonitor monitor);
}
