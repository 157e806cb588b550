/*
 * Immutable notification pairing the kind of dependency model change with the project it concerns;
 * listeners read both through the getters.
 */
package oracle.eclipse.tools.common.services.dependency.model;

import org.eclipse.core.resources.IProject;

public final class DependencyModelEvent {
    /**
     * Paired states such as BEFORE_UPDATE and UPDATED bracket a change, and UPDATE_CANCELED ends
     * an update that did not finish.
     */
    public static enum EVENT_TYPE {
        UPDATED, BEFORE_UPDATE, REFRESHED, BEFORE_REFRESH, UPDATE_CANCELED;
    };
    
    private final EVENT_TYPE type;
    private final IProject  project;

    public DependencyModelEvent(final EVENT_TYPE type,
            final IProject project) {
        this.type = type;
        this.project = project;
    }
    
    public EVENT_TYPE getType() {
        return type;
    }

    public IProject getProject() {
        return project;
    }
    
}
