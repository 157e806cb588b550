package oracle.eclipse.tools.common.services.appgen.utils;

import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for WebProject File provider class. It is used by code generation to cache any
 * pertinent information about web files, so they can be retrieved easily at generation time.
 */
public interface IWebProjectFileProvider extends IJavaProjectFileProvider{
	/**
	 * This is the standard web module folder name, relative to the web content root.
	 */
	public static final String WEB_INF = "WEB-INF"; //$NON-NLS-1$

	/**
	 * Get an identifier for a file in the WEB-INF folder
	 * @param name file name
	 * @return The {@link IFile} for the given path information
	 */
	IFile getWebInfFile(String name);

	/**
	 * Get an identifier for a file in the web-content folder at a specific
	 * location
	 * @param subFolder optional subFolder. Can be null if file is in root of web-content folder
	 * @param name file name
	 * @return The {@link IFile} for the given path information
	 */
	IFile getWebContentFile(String subFolder, String name);

	/**
	 * Get an identifier for a file in the web-content folder at a specific
	 * location
	 * @param name file name preceeded by subFolder
	 * @return The {@link IFile} for the given path information
	 */
	IFile getWebContentFile(String name);

	/**
	 * @return container of web content
	 */
	IContainer getWebContentFolder();

	/**
	 * Identify all the faces-config files available in the current web project.
	 */
	Set<IFile> getFacesConfigFile(IProgressMonitor monitor);
}
