package oracle.eclipse.tools.common.services.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that loads the classes of the objects it reads through the given class
 * loader, and through the default lookup when that loader does not know a class.
 */
class ClassLoaderAwareObjectInputStream extends ObjectInputStream {

	/**
	 * Tried first for every class named in the stream.
	 */
	private final ClassLoader classLoader;

	ClassLoaderAwareObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		this.classLoader = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			// Passing false skips static initialization during resolution; it runs on first use
			// instead.
			return Class.forName(desc.getName(), false, classLoader);
		}
		catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
