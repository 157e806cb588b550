/*
 * Runs a project's collection participants over changed resources to record reference data in the
 * dependency model. The participant list is taken once at construction and shrinks only when a
 * participant's startCollecting fails. collect works in rounds: start every participant, run each
 * participant over each resource, stop them all, then use the resources the round's context
 * reports as dependent as the next round's input, until that set is empty. getDependentResources
 * only asks participants which resources are affected.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.ICollectionParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.internal.CollectionContextImpl;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.osgi.util.NLS;

/**
 * Encapsulates all matching participants for a project.
 */
class CollectionParticipantList {
    private final IProject project;
    /**
     * A private mutable copy, so collect can drop failing participants through its iterator.
     */
    private final List<ICollectionParticipant>  collectionParticipants;
    
    /**
     * Participants are resolved and filtered for this project only once. Later changes to the
     * project's technologies are not seen by this object.
     */
    public CollectionParticipantList(IProject project) {
        this.project = project;
        this.collectionParticipants = new ArrayList<ICollectionParticipant>(
        						CollectionParticipantExtensionReader.getParticipants(
        								project));
    }
    
    /**
     * <p>Collects the resources that the participants report as dependent on the changed resources.
     * 
     * @param changedResources set of already changed resources
     * @param monitor the progress monitor
     * @return set of all dependent resources
     */
    public Set<IResource> getDependentResources(
    		final Set<IResource> changedResources,
    		final IProgressMonitor monitor) {
        // Union of every participant's answer, in participant order.
        final Set<IResource> dependentResources = 
        		new LinkedHashSet<IResource>( );
        
        for (final Iterator< ICollectionParticipant > cpIter = 
        			collectionParticipants.iterator( );
                cpIter.hasNext( );) {
            // SafeRunner isolates each participant: an exception goes to handleException and the
            // loop moves on. next() is called inside run, so the iterator advances once per pass
            // even when the participant throws.
            SafeRunner.run(
                    new ISafeRunnable( ) {
                        public void run( ) throws Exception {
                            // For each collection participant process the change
                            dependentResources
                                .addAll( 
                                    cpIter.next( )
	                                    .getDependentResources( 
	                                                    project, 
	                                                    changedResources,
	                                                    monitor ) );
                        }

                        // A failing participant contributes nothing here, but unlike in collect it
                        // stays in the list.
                        public void handleException( final Throwable exception ) {
                            LoggingService.logException(
                                    "oracle.eclipse.tools.common.services", 
                                    exception );
                        }
                    } );
        }

        return dependentResources;        
    }
    
    /**
     * <p>Collect the reference data for the specified resources using the registered collection
     * participants.
     * 
     * <p>Before and after collecting any resources, it will notify the collection participants
     * via <code>startCollecting</code> and <code>stopCollecting</code> which
     * allow participant to perform any batched updated.
     * 
     * <p>If any participant contributes a changed resource, it will also be processed accordingly.
     * 
     * @param changedResources set of changed resources
     * @param model the reference model store
     * @param txContext the transaction context
     * @param progressMonitor the progress monitor
     */
    public void collect(final Set<IResource> changedResources,                    
            final IDependencyModel model,
            final ITransactionContext txContext,
            final IProgressMonitor progressMonitor) {
    	// Used only when APPXRAY_PERF tracing is on, for the total time logged in the finally
    	// block.
    	long timeStamp = 0L;
        try {
        	if (TraceOptions.APPXRAY_PERF) {
        		timeStamp = System.currentTimeMillis();
            }

        	// Work is sized from the first round only: for each participant, one unit for start,
        	// one for stop and one per changed resource. For example, 3 resources and 2
        	// participants give (3 + 2) * 2 = 10.
        	ProgressMonitorUtil.beginTask(
        			progressMonitor,
        			NLS.bind(Messages.CollectionParticipantList_taskName, project.getName()),
					( changedResources.size( ) + 2 )
							* this.collectionParticipants.size( ) );

        	// The first round's input is changedResources; each later round takes what the
        	// previous context reported. An empty changedResources skips collection, but the
        	// monitor is still begun and done.
        	for(Set<IResource> resources = changedResources; !resources.isEmpty(); ) {
        		final Set<IResource> currentResources = resources;
        		// One context per round, shared by the start calls and that round's per-resource
        		// contexts, and asked afterwards for the dependents found.
        		final CollectionContextImpl context = 
        			new CollectionContextImpl(
        					project, 
        					currentResources, 
        					model, 
        					txContext );
        		
        		try {
	        		for (final Iterator< ICollectionParticipant > cpIter = 
	        			collectionParticipants.iterator( );
	                cpIter.hasNext( );) {		            
			            // Every startCollecting call of the round runs before any collect call, so
			            // participants can set up batched updates.
			            SafeRunner.run(
			                    new ISafeRunnable( ) {
			                        public void run( ) throws Exception {
			                            // For each collection participant process the change
			                            cpIter.next( )
			                                    .startCollecting( context, 
			                                            progressMonitor );
			                            ProgressMonitorUtil.worked( 
			                                    progressMonitor, 
			                                    1 );
			                        }

			                        public void handleException( final Throwable exception ) {
			                            // A participant whose startCollecting throws is removed
			                            // for this round and all later uses of this object, so it
			                            // gets no collect or stopCollecting calls. The work it
			                            // would have used, one unit per resource plus its stop, is
			                            // credited at once.
			                            cpIter.remove();
			                            
			                            LoggingService.logException(
			                                    "oracle.eclipse.tools.common.services", 
			                                    exception );
			                            
			                            ProgressMonitorUtil.worked(
			                                    progressMonitor,
			                                    currentResources.size( ) + 1 );                                    
			                        }
			                    } );
		            }
		
		            // For each file child collect the reference data
		            if( ! this.collectionParticipants.isEmpty( ) ) {
		                // For each file process the visit
		                for( final IResource resource : currentResources ) {
		                    // Each resource gets its own context, which every remaining
		                    // participant visits in list order before it is disposed.
		                    final IResourceCollectionContext resourceContext =
		                        context.createContextFor( resource );
		                    
		                    for (final ICollectionParticipant participant : this.collectionParticipants) {
		                    	long participantTimeStamp = 0L;
			                    if (TraceOptions.APPXRAY_PERF) {
			                    	participantTimeStamp = System.nanoTime();
			                    }
			                    // A collect failure is only logged. The participant stays in the
			                    // list and still receives the later resources and stopCollecting.
			                    SafeRunner.run(
			                            new ISafeRunnable( ) {
			                                public void run( ) throws Exception {
		                                        // Each collect call gets a one-unit sub-monitor, and
		                                        // one more unit is reported after it returns.
		                                        participant.collect( 
		                                                resourceContext,
		                                                ProgressMonitorUtil.submon( 
		                                                        progressMonitor,
		                                                        1 ) );
		                                        ProgressMonitorUtil.worked( 
		                                                progressMonitor,
		                                                1 );
			                                } 
			
			                                public void handleException( final Throwable exception ) {
			                                    LoggingService.logException(
			                                            "oracle.eclipse.tools.common.services", 
			                                            exception );
			                                }
			                            } );
			                    
			                    if (TraceOptions.APPXRAY_PERF) {
			                    	// Time per participant and resource in nanoseconds, logged
			                    	// only when APPXRAY_PERF is on.
			                    	TraceOptions.log(participant.getClass().getSimpleName() + 
			                    						" for " + 
			                    						resource.getName() +
			                                            " in project " +
			                                            resource.getProject().getName() +
			                                            " completed with time ns, " +
			                                            (System.nanoTime() - participantTimeStamp));
			                    }
		                    }
		
		                    resourceContext.dispose( );
		                }
		            }
	        		 
	            } catch (final Throwable e) {
	                // If anything escapes the start or collect steps, every remaining participant
	                // still gets stopCollecting before the throwable is rethrown. The rethrow ends
	                // collect, so no further rounds run.
	                for( final ICollectionParticipant participant :
	                    this.collectionParticipants ) {
	                    SafeRunner.run(
	                            new ISafeRunnable( ) {
	                                public void run( ) throws Exception {
	                                    participant.stopCollecting( progressMonitor );
	                                    ProgressMonitorUtil.worked( 
	                                            progressMonitor,
	                                            1 );
	                                } 
	
	                                public void handleException(
	                                        final Throwable exception ) {
	                                    LoggingService.logException(
	                                            "oracle.eclipse.tools.common.services", 
	                                            exception );
	                                }
	                            } );
	                }
	                
	                throw e;
	            }
	            
	            // Normal end of a round. Each participant is stopped in its own SafeRunner, so one
	            // failing stopCollecting does not keep the others from running.
	            for( final ICollectionParticipant participant :
                this.collectionParticipants ) {
                SafeRunner.run(
                        new ISafeRunnable( ) {
                            public void run( ) throws Exception {
                                participant.stopCollecting( progressMonitor );
                                ProgressMonitorUtil.worked( 
                                        progressMonitor,
                                        1 );
                            } 
                                
                            public void handleException(
                                    final Throwable exception ) {
                                LoggingService.logException(
                                        "oracle.eclipse.tools.common.services", 
                                        exception );
                            }
                        } );
            }
        		
        		// The next round receives only this context's reported set, not the resources of
        		// earlier rounds.
        		resources = context.getDependentResources( );
	        }
        	
        } finally {
            // Runs whether collect ends normally or through a rethrown throwable, so the monitor
            // is marked done either way.
            ProgressMonitorUtil.done( progressMonitor );
            
            // Logs the wall-clock milliseconds since collect began when tracing is on.
            if (TraceOptions.APPXRAY_PERF) {
            	TraceOptions.log("All collection participants for project " + project.getName() 
            					 + " completed with time, " 
            					 + (System.currentTimeMillis() - timeStamp));
            }
        }
    }
}
