package oracle.eclipse.tools.common.services.appgen.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Interface for Java Project File provider class. It is used by code generation to cache any
 * pertinent information about java files, so they can be retrieved easily at generation time.
 */
public interface IJavaProjectFileProvider {
	/**
	 * @return Returns the project associated with this provider.
	 */
	IProject getProject();

	/**
	 * Get an identifier for a file in the default source folder (usu. src) at a specific
	 * package location
	 * @param subFolder package where the file is located
	 * @param name file name in subFolder
	 * @return The {@link IFile} for the given path information
	 */
	IFile getSourceFolderFile(String subFolder, String name);

	/**
	 * Get an identifier of a java file in the source folder
	 * @param className fully qualified class name.
	 * @return {@link IFile} instance
	 */
	IFile getJavaFile(String className);
}
