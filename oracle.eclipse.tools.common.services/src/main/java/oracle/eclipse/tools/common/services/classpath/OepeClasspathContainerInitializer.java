package oracle.eclipse.tools.common.services.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Classpath container initializer for Oracle Enterprise Pack for Eclipse. It looks up the
 * registered container factory named by the container path and sets the created container
 * on the project.
 */
@SuppressWarnings("restriction")
public class OepeClasspathContainerInitializer extends ClasspathContainerInitializer {

    @Override
    public void initialize(IPath containerPath,
          IJavaProject project) throws CoreException {
        // the second segment of the container path is the library name
        String libName = containerPath.segment(1);

        // initialize a container for the specified libName
        AbstractOepeClasspathContainerFactory factory = OepeClasspathContainerFactoryRegistry.INSTANCE.getFactory(libName);
        // Without a registered factory or a created container, the project's container stays
        // unresolved.
        if (factory != null) {
            IClasspathContainer container = factory.create(containerPath);
            if (container != null) {
                IClasspathContainer newContainers[] =
                    new IClasspathContainer[1];
                newContainers[0] = container;

                IJavaProject projects[] = new IJavaProject[1];
                projects[0] = project;

                // Sets the container for this single project, with no progress monitor.
                JavaCore.setClasspathContainer(containerPath,
                                               projects,
                                               newContainers, null);
            }
        }
    }

    @Override
    public Object getComparisonID (IPath containerPath, IJavaProject project) {
        // Projects using the same container path share a comparison id, so JDT treats them as the
        // same container.
        return containerPath;
    }

}
