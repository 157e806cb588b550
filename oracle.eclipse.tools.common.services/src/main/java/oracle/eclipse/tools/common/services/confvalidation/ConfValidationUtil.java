package oracle.eclipse.tools.common.services.confvalidation;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IProject;

/**
 * Utilities for use by the ValidationDelegates
 */
public class ConfValidationUtil
{
    /**
     * Check if the project has the given technology at the given minimum version.
     * 
     * @param minTechExtensionId
     * @param minVersionStr
     * @param project
     * @return the result of {@link Project#hasTechnology} for the project's {@link Project} adapter,
     *      or false if the project has no such adapter.
     */
    public static boolean checkProjectMeetsMinimumTechnology(
        String minTechExtensionId, String minVersionStr, IProject project)
    {
        // The result is false for a project with no Project adapter, and also when the adapter's
        // hasTechnology returns false.
        Project oepeProj = project.getAdapter(Project.class);
        if (oepeProj != null) {
            return oepeProj.hasTechnology(minTechExtensionId, minVersionStr);
        }
        
        return false;
    }

}
