/*
 * Base for application services tied to one project; subclasses reach that project through
 * getProject.
 */
package oracle.eclipse.tools.common.services.project.app.services;

import oracle.eclipse.tools.common.services.project.Project;

public abstract class AbstractAppService implements IAppService
{
    private Project _project;
    public AbstractAppService(Project project)
    {
       _project = project;
    }
    
    protected Project getProject()
    {
        return _project;
    }
}
