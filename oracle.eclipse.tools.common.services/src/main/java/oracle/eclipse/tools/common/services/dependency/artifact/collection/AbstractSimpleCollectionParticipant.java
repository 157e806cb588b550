/*
 * Gives collection participants a base that keeps the context passed to startCollecting for later
 * calls to getContext, always reports OK on stop, and fixes getDependentResources so that
 * subclasses add no extra resources to a run.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractSimpleCollectionParticipant implements ICollectionParticipant
{
	/**
	 * Stays null until startCollecting runs, so getContext returns null if it is called earlier.
	 */
	private CollectionContext context = null;
	
	@Override
	public void startCollecting(CollectionContext ctx, IProgressMonitor monitor)
	{
		this.context = ctx;
	}
	
	@Override
	public IStatus stopCollecting(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}

	@Override
	public final Set<IResource> getDependentResources(IProject project, Set<IResource> changedResources, IProgressMonitor monitor)
	{
		return Collections.<IResource>emptySet();
	}
	
	protected CollectionContext getContext()
	{
		return this.context;
	}
}
