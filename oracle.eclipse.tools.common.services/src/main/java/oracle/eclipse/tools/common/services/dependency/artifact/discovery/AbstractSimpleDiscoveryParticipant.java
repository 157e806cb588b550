/*
 * Gives discovery participants a base where every callback does nothing, so a subclass overrides
 * only the steps it needs. Starting and both discover methods are empty, the dependent-resource
 * lookup reports none, and stopping always reports success.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractSimpleDiscoveryParticipant implements
		IDiscoveryParticipant {

	@Override
	public void discover(IResourceDiscoveryContext context,
			IProgressMonitor monitor) {
	}

	@Override
	public void discoverFromExistingModel(IResourceDiscoveryContext context,
			IVisitableDOMModel model, IProgressMonitor monitor) {

	}

	@Override
	public Set<IResource> getDependentResources(IProject project,
			Set<IResource> changedResources, IProgressMonitor monitor) {
		// The immutable empty set means no other resource is rescanned when these change, and
		// callers must not add to it.
		return Collections.emptySet();
	}

	@Override
	public void startDiscovery(IDiscoveryContext context,
			IProgressMonitor monitor) {
	}

	@Override
	public IStatus stopDiscovery(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
