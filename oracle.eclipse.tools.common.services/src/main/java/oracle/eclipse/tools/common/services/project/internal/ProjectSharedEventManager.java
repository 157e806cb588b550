/*
 * Passes workspace change events to listeners registered for a particular Project. Listener lists
 * live in a map keyed by project and are created on first lookup. A counter of registrations lets
 * resourceChanged return at once when nobody listens. For each event, handleGlobalEvents first
 * tells a project's listeners, on the calling thread, when its facet metadata file was added.
 * Resource events are then replayed to listeners in a background Job, with listener failures
 * collected into a MultiStatus instead of stopping the loop.
 */
package oracle.eclipse.tools.common.services.project.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.resources.EventType;
import oracle.eclipse.tools.common.services.resources.ExtensibleWorkspaceChangeManager;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.services.util.URIUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectSharedEventManager extends ExtensibleWorkspaceChangeManager implements
        IProjectSharedEventManager
{
    
    /**
     * The HashMap itself is guarded by synchronizing on it in getListenerList. The lists are
     * CopyOnWriteArrayList, so the job can iterate over them while listeners are added or removed.
     */
    private final Map<Project, CopyOnWriteArrayList<IProjectSharedEventListener>> listeners = 
    new HashMap<Project, CopyOnWriteArrayList<IProjectSharedEventListener>>();
    
    /**
     * Resolved against each changed resource's project to detect when the facet metadata file is
     * created.
     */
    private static final IPath FACET_MD_FILE_PATH = new Path(
            ".settings/org.eclipse.wst.common.project.facet.core.xml" );

    
    /**
     * A cheap check that lets events be skipped when nobody listens. Add and remove update it
     * under this manager's lock.
     */
    private volatile int numListeners;
    
    public ProjectSharedEventManager()
    {
        super("ProjectSharedEventManager"); //$NON-NLS-1$
    }
    
    @Override
    public void resourceChanged(final ISequentialResourceChangeEvent event)
    {
        // The volatile counter is read without the lock, so a listener added while an event is
        // being dispatched may miss that event.
        if( numListeners == 0 )
        {
            return;
        }
        
        // Runs on the caller's thread before the job is scheduled, so facet notifications start
        // before resource notifications for the same event.
        handleGlobalEvents(event);

        if( event.isResourceEvent() )
        {
            // Resource events are processed asynchronously in a job.
            
            new Job(Messages.ProjectSharedEventManager_ProjectSharedEventUpdate)
            {

                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    final MultiStatus status = new MultiStatus
                    (
                        "oracle.eclipse.tools.common.services", 
                        IStatus.OK, 
                        Messages.ProjectSharedEventManager_Results, 
                        null
                    );
                    
                    // Each change is filtered on its own, but listeners always receive the whole
                    // event. An event with three changed files in project P therefore calls each
                    // of P's listeners three times with the same event.
                    for(final IResourceChange change : event.getResourceChanges())
                    {
                        if(monitor.isCanceled())
                        {
                            return Status.CANCEL_STATUS;
                        }
                        
                        // A change whose only flag is MARKERS is skipped. A change with MARKERS
                        // plus another flag is still passed on.
                        if(change.getFlags().size() == 1 && change.getFlags().contains(IResourceChange.FLAG.MARKERS))
                            continue;
                        
                        final IResource resource = change.getResource();
                        
                        // CHECK_ANCESTORS also skips a file that sits under a derived folder,
                        // whereas handleGlobalEvents checks only the resource itself.
                        if(resource.isDerived(IResource.CHECK_ANCESTORS) || URIUtil.isMountedResource(resource))
                        {
                            continue;
                        }
                        
                        final IProject iProject = resource.getProject();                       
                        if(iProject == null)
                            continue;
                        
                        // Projects that cannot be adapted to Project give null and are skipped.
                        final Project project = iProject.getAdapter(Project.class);
                        if(project != null)
                        {
                            // For a project with no listeners, getListenerList creates and stores
                            // an empty list, so the loop runs zero times.
                            for( final IProjectSharedEventListener listener : getListenerList(project) )
                            {
                                if(monitor.isCanceled())
                                {
                                    return Status.CANCEL_STATUS;
                                }
                                
                                // SafeRunner catches each listener's exception, so one failing
                                // listener does not stop the others or the remaining changes.
                                SafeRunner.run
                                (
                                    new ISafeRunnable()
                                    {
                                        public void run() throws Exception 
                                        {
                                            listener.resourceChanged( event );
                                        }

                                        public void handleException(final Throwable e) 
                                        {
                                            status.add
                                            (
                                                new Status
                                                (
                                                    IStatus.ERROR,
                                                    "oracle.eclipse.tools.common.services", 
                                                    "Handling event on project " + 
                                                    project.getEclipseProject().toString(), 
                                                    e
                                                )
                                            );
                                        }
                                    }
                                );
                            }
                        }
                    }
                    
                    // Severity stays OK unless a listener failed, in which case the status holds
                    // one ERROR child per failure.
                    return status;
                }
            }.schedule();
        }
    }
    
    private void handleGlobalEvents( final ISequentialResourceChangeEvent event )
    {
        if( event.isResourceEvent() )
        {
            if( event.getType() == EventType.RESOURCE_POST_CHANGE)
            {
                for(final IResourceChange change : event.getResourceChanges())
                {
                    final IResource changedResource = change.getResource();
                    final IProject iProject = changedResource.getProject();
                    
                    if(iProject == null || !iProject.isAccessible() || 
                            changedResource.isDerived() || URIUtil.isMountedResource(changedResource))
                    {
                        continue;
                    }

                    final Project project = iProject.getAdapter(Project.class);

                    if(project == null)
                    {
                        continue;
                    }

                    final IFile facetMdFile = iProject.getFile( FACET_MD_FILE_PATH );
                    
                    // Fires only when that exact file is ADDED in a project that reports itself
                    // faceted, and it always passes true.
                    if( project.isFacetProject() && change.getKind() == IResourceChange.KIND.ADDED &&
                            facetMdFile != null && facetMdFile.equals( changedResource ) )
                    {
                        for( final IProjectSharedEventListener listener : getListenerList(project) )
                        {
                            SafeRunner.run
                            (
                                 new ISafeRunnable()
                                 {
                                     public void run() throws Exception 
                                     {
                                         listener.facetedProjectStatusChanged( true );
                                     }
     
                                     public void handleException(final Throwable e) 
                                     {
                                         // Failures here are logged at once, because this path
                                         // runs outside the job and has no MultiStatus to collect
                                         // them.
                                         Activator.log
                                         (
                                             "Handling event on project " + 
                                             project.getEclipseProject().toString(), 
                                             e
                                         );
                                     }
                                 }
                            );
                        }
                    }
                }
            }
        }        
    }

    /**
     * addIfAbsent ignores a second registration of the same listener for a project, so the counter
     * is not raised twice.
     */
    public synchronized void addListener( final Project project, final IProjectSharedEventListener listener )
    {
        if( getListenerList( project ).addIfAbsent(listener) )
        {
            ++numListeners;
        }
    }
    
    /**
     * Removing a listener that was never registered returns false and leaves the counter
     * unchanged.
     */
    public synchronized void removeListener( final Project project, final IProjectSharedEventListener listener )
    {
        if( getListenerList(project).remove( listener ) )
        {
            --numListeners;
        }
    }
    
    /**
     * Returns the live list stored in the map. Callers that change it directly bypass
     * numListeners.
     */
    public CopyOnWriteArrayList<IProjectSharedEventListener> getListenerList( final Project project )
    {
        synchronized (listeners)
        {
            CopyOnWriteArrayList<IProjectSharedEventListener> val = listeners.get(project);
            if(val == null)
            {
                val = new CopyOnWriteArrayList<IProjectSharedEventListener>();
                listeners.put(project, val);
            }
            return val;
        }
    }
    
    public void start()
    {
        super.start();
    }
    
    public void discardAllListeners( final Project project )
    {
        // Clears the list in place. A job already iterating keeps its copy-on-write snapshot and
        // still notifies the cleared listeners for that event.
        getListenerList( project ).clear();
    }
}
