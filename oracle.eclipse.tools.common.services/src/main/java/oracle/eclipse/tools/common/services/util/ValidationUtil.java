/*
 * Reports whether a file's project has a given technology by adapting the workspace project to
 * Project. It returns false when the project or the adapter is missing. The class cannot be
 * instantiated.
 */
package oracle.eclipse.tools.common.services.util;

import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ValidationUtil {

	public static boolean hasTechExt(IFile file, String techExtId) {
		IProject iProject = file.getProject();
        if (iProject == null) return false;
			
		Project project = iProject.getAdapter(Project.class);
		if (project == null) return false;
			
		return project.hasTechnology(techExtId, null);
  }
	
	/**
	 * Prevent instantiation.
	 */
	private ValidationUtil() {
		throw new UnsupportedOperationException("Should not be instantiated!");
	}
}
