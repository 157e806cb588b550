package oracle.eclipse.tools.common.services.dependency.model;

import org.eclipse.core.resources.IProject;

/**
 * dependency model listener
 */
public interface IDependencyModelListener {

    /**
     * The given dependency model event is fired
     * 
     * @param event the dependency model event
     */
    void modelChanged(DependencyModelEvent event);
    
    /**
     * The given project is closed 
     * 
     * @param project the closing project
     */
    void projectClosed(IProject project);
}
