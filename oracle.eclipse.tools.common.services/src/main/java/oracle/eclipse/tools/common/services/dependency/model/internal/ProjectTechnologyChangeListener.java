package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.technology.IProjectTechnologyChangeListener;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDiscoveryEvent;

import org.eclipse.core.resources.IProject;

/**
 * This {@link IProjectTechnologyChangeListener} listens to project technology
 * changes and schedules project refreshes.
 */
public class ProjectTechnologyChangeListener implements IProjectTechnologyChangeListener
{
    private final IProject project;

    /**
     * Constructs a new instance of the listener
     * 
     * @param proj the project that this listener follows
     */
    public ProjectTechnologyChangeListener(
        IProject proj )
    {
        this.project = proj;
    }

    /**
     * @see IProjectTechnologyChangeListener#notificationOfTechnologiesChanged(ITechnologyDiscoveryEvent)
     */
    @Override
    public void notificationOfTechnologiesChanged(
        ITechnologyDiscoveryEvent event )
    {
        // UNKNOWN events and inaccessible projects schedule no refresh.
        if( event.getType() != ITechnologyDiscoveryEvent.Type.UNKNOWN && this.project.isAccessible() )
        {
            DependencyModelManager.scheduleRefresh(this.project);
        }
    }
}
