package oracle.eclipse.tools.common.services.classpath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.services.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 *
 * A registry that manages the extension points to AbstractOepeClasspathContainerFactory.
 *
 * @see AbstractOepeClasspathContainerFactory
 */
public class OepeClasspathContainerFactoryRegistry {

    /**
     * Public constructor.
     *
     */
    public OepeClasspathContainerFactoryRegistry() {
    }

    /**
     * Gets the factory for a given id of a lib container.
     *
     * @param id - the id of the library container to be added to a project that is configured to use
     *            Oracle libraries
     * @return the library container factory, or null if none is registered for the id
     */
    public AbstractOepeClasspathContainerFactory getFactory(String id) {
        // Extensions are loaded lazily on first use rather than at construction.
        ensureInitialized();
        ClasspathContainerFactoryExtension factoryExtension = factories.get(id);
        if (factoryExtension != null) {
            return factoryExtension.getFactory();
        }
        return null;
    }

    /**
     * Gets a list of factory ids.
     * 
     * @return a list of factory ids
     */
    public List<String> getFactories() {
        ensureInitialized();
        List<String> ids = new ArrayList<String>(factories.size());
        for (String id : factories.keySet()) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Gets the description of the factory with the specified id.
     * 
     * @param forId - the id of the factory
     * @return the description of the factory
     */
    public String getDescription(String forId) {
        ensureInitialized();
        ClasspathContainerFactoryExtension extension = factories.get(forId);
        if (extension == null) {
            // Unknown ids are rejected here, whereas getFactory returns null for them.
            throw new IllegalArgumentException();
        }
        return extension.getDescription();
    }

    private void ensureInitialized() {
        // Locking makes the first load happen once; later calls read the map without a lock.
        synchronized (this) {
            if (factories == null) {
                factories = new HashMap<String, ClasspathContainerFactoryExtension>();
                IExtensionRegistry registry = Platform.getExtensionRegistry();
                // Only the extension point of this bundle named oepeClasspathContainer is read; if
                // it is absent the map stays empty.
                IExtensionPoint point = registry.getExtensionPoint(Activator.getDefault().getBundle().getSymbolicName(), "oepeClasspathContainer");
                if (point != null) {
                    IConfigurationElement[] configurationElements = point.getConfigurationElements();
                    for (IConfigurationElement element : configurationElements) {
                        String id = element.getAttribute("id");
                        String description = element.getAttribute("description");
                        try {
                            // A contributor whose class fails to load is logged and skipped, so
                            // other contributions still register.
                            Object factory = element.createExecutableExtension("class");
                            // A class that is not a factory is silently ignored; a duplicate id
                            // replaces the earlier entry.
                            if (factory instanceof AbstractOepeClasspathContainerFactory) {
                                factories.put(id, new ClasspathContainerFactoryExtension(id, description, (AbstractOepeClasspathContainerFactory) factory));
                            }
                        } catch (CoreException e) {
                            Activator.log(e);
                        }
                    }
                }
            }
        }
    }

    /** The singleton instance. */
    public static final OepeClasspathContainerFactoryRegistry INSTANCE = new OepeClasspathContainerFactoryRegistry();

    /** A map of container id to factory extensions. */
    private Map<String, ClasspathContainerFactoryExtension> factories;

    /**
     * A container that maps the id with the factory class
     */
    private static class ClasspathContainerFactoryExtension {
        /**
         * Create a classpath container factory extension.
         * 
         * @param id - the id of the factory
         * @param description - the description of the factory
         * @param factory - the abstract factory
         */
        public ClasspathContainerFactoryExtension(String id, String description, AbstractOepeClasspathContainerFactory factory) {
            this.id = id;
            this.description = description;
            this.factory = factory;
        }

        /**
         * Gets the id of the factory.
         * 
         * @return the id of the factory
         */
        public String getId() {
            return id;
        }

        /**
         * Gets the description of the factory.
         * 
         * @return the description of the factory
         */
        public String getDescription() {
            return description;
        }

        /**
         * Gets the abstract factory.
         * 
         * @return the abstract factory
         */
        public AbstractOepeClasspathContainerFactory getFactory() {
            return factory;
        }

        /** The id of the factory */
        private final String id;

        /** The description of the factory */
        private final String description;

        /** The abstract factory */
        private final AbstractOepeClasspathContainerFactory factory;
    }

}
