package oracle.eclipse.tools.common.services.classpath;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;

/**
 * Classpath container factory for Oracle Enterprise Pack for Eclipse. Clients should extend this
 * factory to create their own classpath container.
 */
public abstract class AbstractOepeClasspathContainerFactory {
	
	/**
	 * Creates a classpath container for the given container path.
	 * @param containerPath - the path of the container
	 * @return the classpath container
	 */
	public abstract IClasspathContainer create (final IPath containerPath);

}
