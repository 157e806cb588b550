/*
 * Runs the project's discovery participants over a set of changed resources and collects the
 * resources they report as dependent. The participant set is fixed when the list is created, taken
 * from the extension reader's result for that project. discover calls startDiscovery on each
 * participant, then discover for each changed file with each participant in turn, then
 * stopDiscovery. Every call goes through SafeRunner, so an exception from one participant does not
 * stop the others. An interrupt seen during a participant's discover ends the resource loop early,
 * and stop still runs.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IResourceDiscoveryContext;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.internal.DiscoveryContextImpl;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Class to encapsulate discovery participants.
 * 
 */
class DiscoveryParticipantList
{
    private final IProject project;
    /**
     * Mutable, insertion-ordered set from the reader; discover removes participants whose
     * startDiscovery fails, and that removal lasts for the life of this object.
     */
    private final Set<IDiscoveryParticipant> discoveryParticipants;
    
    public DiscoveryParticipantList (IProject project)
    {
        this.project = project;
        // Participants are chosen once here, so later changes to the project's technologies or
        // preferences need a new list.
        discoveryParticipants = DiscoveryParticipantExtensionReader.getParticipants(project);
    }

    /**
     * Asks discovery participants about dependent resources for the specified 
     * 'changed' resources.
     * 
     * @param changedResources resources that are changed 
     * @param monitor progress monitor for long running operations
     * @return the resources reported as dependent by the participants
     */
    public Set<IResource> getDependentResources (final Set<IResource> changedResources, 
                                                 final IProgressMonitor monitor)
    {
        // Union of all participants' results in first-reported order; a participant that throws
        // adds nothing and is logged.
        final Set <IResource> dependentResources = new LinkedHashSet <IResource> ();
        
        for (Iterator<IDiscoveryParticipant> dpIter = discoveryParticipants.iterator(); dpIter.hasNext();)
        {
            SafeRunner.run(new ISafeRunnable()
            {
                @Override
                public void run() throws Exception
                {
                    // next is called inside run, so the iterator advances exactly once per pass
                    // even when the participant then throws.
                    dependentResources.addAll (dpIter.next().getDependentResources(project, changedResources, 
                                                                                          monitor));
                }

                @Override
                public void handleException (Throwable exception)
                {
                    LoggingService.logException("oracle.eclipse.tools.common.services", exception);
                }
            });
        }
        return dependentResources;    
    }
    
	/**
	 * Runs discovery for each individual resource from the supplied changedResources, one at a time. 
	 * 
	 * @param changedResources resources that are changed
	 * @param monitor progress monitor for long running operations
	 */
	public void discover(final Set<IResource> changedResources, final IProgressMonitor monitor) {
		long timeStamp = 0;
		try {
			if (TraceOptions.APPXRAY_PERF) {
				timeStamp = System.currentTimeMillis();
			}
			
			// Total work is (changed resources + 2) x participants: one unit each for start and
			// stop plus one per resource per participant; for example, 3 resources and 2
			// participants give 10 units.
			ProgressMonitorUtil.beginTask(monitor, 
			                              NLS.bind(Messages.DiscoveryParticipantList_taskName, project.getName()),
			                              (changedResources.size()+2)*discoveryParticipants.size());
			// With no participants the task is begun with 0 work and then ended by the outer
			// finally.
			if (discoveryParticipants.isEmpty()) {
				return;
			}

			final DiscoveryContextImpl discoveryContext = 
			        new DiscoveryContextImpl(project, changedResources, false);

			try {
				//Start
				for (Iterator <IDiscoveryParticipant> dpIter = discoveryParticipants.iterator(); dpIter.hasNext(); ) {
					SafeRunner.run (new ISafeRunnable() {
						@Override
						public void run() throws Exception {
							// Calling next inside run leaves the iterator on this participant, so
							// handleException can remove it.
							dpIter.next().startDiscovery(discoveryContext, ProgressMonitorUtil.submon(monitor, 1));
						}
						@Override
						public void handleException(Throwable exception) {
							// A participant whose start fails is dropped from the set, so it gets
							// neither per-resource discover calls nor stopDiscovery, in this run
							// or in later runs on this object.
							dpIter.remove();
							LoggingService.logException("oracle.eclipse.tools.common.services", exception);
                            // Credits the units the dropped participant will no longer use: one
                            // per changed resource plus its stop unit.
                            ProgressMonitorUtil.worked(monitor, changedResources.size()+1);
						}
					});
				}

				// Discover each resource one at a time
				resourceLoop:
				for (IResource resource : changedResources) {
					// Only files are discovered; null entries and resources of any other type are
					// skipped.
					if (resource != null && resource.getType() == IResource.FILE) {
						IResourceDiscoveryContext resourceContext = discoveryContext.createContextFor((IFile)resource);
						try {
                            for (IDiscoveryParticipant participant : discoveryParticipants) {
                                long participantTimeStamp = 0;
                                if (TraceOptions.APPXRAY_PERF) {
        				            participantTimeStamp = System.nanoTime();
        				        }
                                
                                // A new runner for each call records whether the participant
                                // finished normally, failed, or ran while the thread was
                                // interrupted.
                                SafeRunnerWithStatus runner = new SafeRunnerWithStatus(resourceContext, participant, monitor);
                                SafeRunner.run(runner);

                                if (TraceOptions.APPXRAY_PERF) {
                                    TraceOptions.log(new StringBuilder (participant.getClass().getSimpleName())
                                            .append(" for ").append(resource.getName()).append(" in project ")
                                            .append(resource.getProject().getName()).append(" completed with time ns, ").append(System.nanoTime() - participantTimeStamp)
                                            .toString());
                                }

                                //SafeRunner.run could have been interrupted; stop discovering any further resources
                                IStatus status = runner.getStatus();
                                // Code 2048 is the interrupt marker set by SafeRunnerWithStatus;
                                // an ERROR status does not stop the loop, so a failing participant
                                // only misses this one resource.
                                if (status.getCode() == 2048) {
                                    // Sets the interrupt flag again so the caller still sees the
                                    // interruption after discovery returns.
                                    Thread.currentThread().interrupt();
                                    // Leaves the whole resource loop; the finally blocks still
                                    // dispose this file's context and stop all participants.
                                    break resourceLoop;
                                }
                            }
						} finally {
						    // The per-file context is disposed once every participant has seen the
						    // file, including when the loop breaks early.
						    if (resourceContext != null) {
						        resourceContext.dispose();
						    }
						}
					}
				}// for(IResource resource : changedResources)
				
			} finally {
				//Stop				
				for (final IDiscoveryParticipant participant : discoveryParticipants) {
					// Every participant still in the set is stopped, even after an interrupt or an
					// exception from the resource loop.
					SafeRunner.run (new ISafeRunnable() {
						@Override
						public void run() throws Exception {
							participant.stopDiscovery(ProgressMonitorUtil.submon(monitor, 1));
						}
						@Override
						public void handleException(Throwable exception) {
                            // Failures in stopDiscovery are not logged; only its unit of work is
                            // credited.
                            ProgressMonitorUtil.worked(monitor, 1);
						}
					});
				}
			}
		} finally {
			// Runs even on the early return for an empty participant set.
			ProgressMonitorUtil.done(monitor);
			if (TraceOptions.APPXRAY_PERF) {
				TraceOptions.log(new StringBuilder ("All discovery participants for project ").append (project.getName())
				                                          .append (" completed with time, ").append (System.currentTimeMillis() - timeStamp)
				                                          .toString());
			}
		}
	}
	
	/**
	 * Wraps one participant's discover call so the caller can read the outcome once SafeRunner.run
	 * has returned.
	 */
	private static final class SafeRunnerWithStatus implements ISafeRunnable {
        private final IResourceDiscoveryContext resourceContext;
        private final IDiscoveryParticipant participant;
        private final IProgressMonitor monitor;
        /**
         * Null until run or handleException sets it.
         */
        private IStatus status;

        private SafeRunnerWithStatus(IResourceDiscoveryContext resourceContext,
                IDiscoveryParticipant participant, IProgressMonitor monitor) {

            this.resourceContext = resourceContext;
            this.participant = participant;
            this.monitor = monitor;
        }

        @Override
        public void run() throws Exception {
            participant.discover(resourceContext, ProgressMonitorUtil.submon(monitor, 1));
            // The interrupt flag is only read here, not cleared, so the caller's check sees the
            // same state.
            if (Thread.currentThread().isInterrupted()) {
                // Severity stays OK; code 2048 alone tells the caller to stop.
                status = new Status(Status.OK, "oracle.eclipse.tools.common.services", 2048, "", null);
            } else {
                status = Status.OK_STATUS;
            }
        }

        @Override
        public void handleException(Throwable exception) {
            if (Thread.currentThread().isInterrupted()) {
                status = new Status(Status.OK, "oracle.eclipse.tools.common.services", 2048, exception.getMessage(), exception);
            } else {
                // An exception without an interrupt is recorded as ERROR, which the resource loop
                // passes over.
                status = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services", exception.getMessage(), exception);
            }
        }
        
        public IStatus getStatus() {
            return status;
        }
    }
}
