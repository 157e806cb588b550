/*
 * Serializes references to workspace resources and restores them, and finds cache files under the
 * plugin's state location, either per project or plugin-wide. An instance wraps one object stream,
 * chosen by forInput or forOutput. writeResource and the read methods share a single layout: a
 * project name or portable path followed by the int resource type, or a lone null. The readFinal*
 * methods read one value and store it into a named field by reflection, so objects with final
 * fields can be restored. On first use, getInputStream builds a class loader that joins the
 * loaders of plugins contributing to the artifactContributor extension point, so it can
 * deserialize their classes.
 */
package oracle.eclipse.tools.common.services.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.util.classloader.MultiParentClassLoader;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Utility class for assisting client plug-ins with storing and restoring their caches to an OSGi locally provided
 * location. Clients can also opt to store cache related to specific {@link IProject}.
 */
public final class SerializationUtil {

	public static enum MARKER {
		END
	};

	/**
	 * Only one of out and in is set, depending on which factory created the instance, so an
	 * instance either writes or reads.
	 */
	private final ObjectOutputStream out;
	private final ObjectInputStream in;
	/**
	 * Fetched lazily by getWorkspaceRoot and reused after that.
	 */
	private IWorkspaceRoot wsRoot = null;

	public static SerializationUtil forInput(ObjectInputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("Input Stream is null.");
		}
		return new SerializationUtil(null, in);
	}

	public static SerializationUtil forOutput(ObjectOutputStream out) {
		if (out == null) {
			throw new IllegalArgumentException("Output Stream is null.");
		}
		return new SerializationUtil(out, null);
	}

	private SerializationUtil(ObjectOutputStream out, ObjectInputStream in) {
		this.out = out;
		this.in = in;
	}

	@SuppressWarnings("nls")
	public void writeResource(IResource resource) throws IOException {
		String pathString = null;
		IPath path = null;
		if (resource != null) {
			if (resource.getType() == IResource.PROJECT) {
				out.writeObject(resource.getName());
				out.writeInt(resource.getType());
				return;
			}
			else {
				path = resource.getFullPath();

				if (path != null) {
					pathString = path.toPortableString();
					if (pathString != null) {
						out.writeObject(pathString);
						out.writeInt(resource.getType());
						return;
					}
				}
			}
		}
		out.writeObject(null);
	}

	@SuppressWarnings("nls")
	public IResource readResource() throws IOException, ClassNotFoundException {

		Object pathString = in.readObject();

		if (pathString == null) {
			return null;
		}

		int resourceType = in.readInt();

		if (pathString instanceof String) {
			switch (resourceType) {
			case IResource.FILE:
				return getWorkspaceRoot().getFile(new Path((String) pathString));
			case IResource.FOLDER:
				return getWorkspaceRoot().getFolder(new Path((String) pathString));
			// Project entries hold the bare name, not a path, so they are resolved with
			// getProject.
			case IResource.PROJECT:
				return getWorkspaceRoot().getProject((String) pathString);
			case IResource.ROOT:
				return getWorkspaceRoot();
			default:
				throw new IllegalStateException("Corrupted data stream."); // should never happen
			}
		}
		else {
			throw new IllegalStateException("Current data in stream is not of correct type."); // should never happen
		}
	}

	@SuppressWarnings("nls")
	public IProject readProject() throws IOException, ClassNotFoundException {
		IResource resource = readResource();

		if (resource == null) {
			return null;
		}

		if (resource.getType() == IResource.PROJECT) {
			IProject project = (IProject) resource;
			if (!project.isAccessible()) {
				throw new IllegalStateException("Stream refers to inaccessible project.");
			}

			return project;
		}
		else {
			throw new IllegalStateException("Deserialized resource was not a project.");
		}
	}

	/**
	 * Unlike readProject, this does not check accessibility; only the type must be FILE.
	 */
	public IFile readFile() throws IOException, ClassNotFoundException {
		IResource resource = readResource();

		if (resource == null) {
			return null;
		}

		if (resource.getType() == IResource.FILE) {
			return (IFile) resource;
		}
		else {
			throw new IllegalStateException("Deserialized resource was not a file.");
		}
	}

	@SuppressWarnings("nls")
	public void readFinalFieldFromStream(Object object, String fieldName, Class fieldType) throws IOException,
			ClassNotFoundException, IllegalArgumentException, IllegalAccessException {

		Object streamObject = null;

		if (fieldType.isPrimitive()) {
			String typeClassName = fieldType.getName();

			if (typeClassName.equals(boolean.class.getName())) {
				streamObject = in.readBoolean();
			}
			else if (typeClassName.equals(char.class.getName())) {
				streamObject = in.readChar();
			}
			else if (typeClassName.equals(byte.class.getName())) {
				streamObject = in.readByte();
			}
			else if (typeClassName.equals(short.class.getName())) {
				streamObject = in.readShort();
			}
			else if (typeClassName.equals(int.class.getName())) {
				streamObject = in.readInt();
			}
			else if (typeClassName.equals(long.class.getName())) {
				streamObject = in.readLong();
			}
			else if (typeClassName.equals(float.class.getName())) {
				streamObject = in.readFloat();
			}
			else if (typeClassName.equals(double.class.getName())) {
				streamObject = in.readDouble();
			}
		}
		else {
			streamObject = in.readObject();
		}

		setFinalField(object, fieldName, fieldType, streamObject);
	}

	/**
	 * Stores the result of readResource, which may be null, into the named field, with the type
	 * checked against IResource.
	 */
	public void readFinalResourceFromStream(Object object, String fieldName) throws IOException,
			ClassNotFoundException, IllegalArgumentException, IllegalAccessException {
		IResource resource = readResource();
		setFinalField(object, fieldName, IResource.class, resource);
	}

	public void readFinalFileFromStream(Object object, String fieldName) throws IOException, ClassNotFoundException,
			IllegalArgumentException, IllegalAccessException {
		IFile file = readFile();
		setFinalField(object, fieldName, IFile.class, file);
	}

	public void readFinalProjectFromStream(Object object, String fieldName) throws IOException,
			ClassNotFoundException, IllegalArgumentException, IllegalAccessException {
		IProject project = readProject();
		setFinalField(object, fieldName, IProject.class, project);
	}

	/**
	 * Synchronized so that concurrent first calls share one cached root.
	 */
	private final synchronized IWorkspaceRoot getWorkspaceRoot() {
		if (wsRoot == null) {
			wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		}
		return wsRoot;
	}

	public void setFinalField(Object object, String fieldName, Class<?> fieldType, Object value)
			throws IllegalArgumentException, IllegalAccessException {
		Field finalField = getField(object.getClass(), fieldName);

		if (finalField == null) {
			throw new IllegalArgumentException("Program Error: No such Field, " + fieldName);
		}

		if (value != null) {
			if (!fieldType.isPrimitive()) {
				if (!fieldType.isAssignableFrom(value.getClass())) {
					throw new IllegalStateException("Current data in stream is not of correct type.");
				}
			}
		}
		finalField.set(object, value);
	}

	/**
	 * Walks from the object's class up through its superclasses and returns the first declared
	 * field with this name, made accessible. A subclass field therefore hides a superclass field
	 * of the same name. Returns null if no class in the chain declares it.
	 */
	private Field getField(Class clazz, String fieldName) {
		Class classWithField = clazz;
		Field field = null;
		do {
			field = searchFields(classWithField.getDeclaredFields(), fieldName);
			if (field != null) {
				field.setAccessible(true);
				return field;
			}
			classWithField = classWithField.getSuperclass();
		}
		while (classWithField != null);

		return null;
	}

	private Field searchFields(Field[] fields, String name) {
		// Interning lets the loop compare names by identity, so a match needs the reflected name
		// to be the same interned string.
		name = name.intern();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName() == name) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * Returns null rather than throwing when the project is null, the state location is
	 * unavailable, or the file is missing or unreadable, so callers can treat all of these as no
	 * cache. Because createDirs is true, even a read creates the project's cache folder.
	 */
	public static ObjectInputStream getInputStream(IProject project, String filePrefix) throws CoreException,
			IOException {
		File file = SerializationUtil.getSerializedFile(project, filePrefix, true);

		if (file == null) {
			return null;
		}

		if (!file.exists()) {
			return null;
		}

		if (!file.canRead()) {
			return null;
		}

		InputStream istream = new BufferedInputStream(new FileInputStream(file));
		try {
			return getObjectInputStream(istream);
		}
		catch (IOException e) {
			// An empty or truncated file fails on the stream header; the file is not left open.
			istream.close();
			throw e;
		}
	}

	/**
	 * Opening the stream truncates any existing file of that name. A null project or a missing
	 * state location raises CoreException instead of returning null.
	 */
	public static ObjectOutputStream getOutputStream(IProject project, String filePrefix) throws CoreException,
			IOException {
		File serializedFile = getSerializedFile(project, filePrefix, true);

		if (serializedFile == null) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services",
					"Unalbe to retrieve serialized data location."));
		}

		return new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(serializedFile)));
	}

	/**
	 * Deletes the direct children of the project's cache folder and then the folder itself,
	 * ignoring the results of File.delete. With a null project, the folder is the plugin's whole
	 * state location.
	 */
	public static void deleteSerializedState(IProject project) {
		File serializedDataFolder = getSerializedFolder(project);
		if (serializedDataFolder != null && serializedDataFolder.exists()) {
			if (serializedDataFolder.isDirectory()) {
				for (File file : serializedDataFolder.listFiles()) {
					file.delete();
				}
			}
			serializedDataFolder.delete();
		}
	}

	/**
	 * Returns the plugin's state location, plus a subfolder named after the project when one is
	 * given. Returns null while the activator is unavailable.
	 */
	private static IPath getSerializedPath(IProject project) {

		Activator activator = Activator.getDefault();
		if (activator == null) {
			return null;
		}
		if (project == null) {
			return activator.getStateLocation();
		}

		return activator.getStateLocation().append(project.getName());
	}

	private static File getSerializedFolder(IProject project) {
		IPath serializedPath = getSerializedPath(project);
		return serializedPath == null ? null : serializedPath.toFile();
	}

	/**
	 * With createDirs the folder is created if needed; without it, a missing folder yields null.
	 * The returned File itself is not checked for existence.
	 */
	public static File getSerializedFile(IProject project, String fileName, boolean createDirs) {
		if (project == null) {
			return null;
		}

		File serializedDataFolder = getSerializedFolder(project);

		if (serializedDataFolder == null) {
			return null;
		}

		if (createDirs) {
			serializedDataFolder.mkdirs();
		}
		else if (!serializedDataFolder.exists()) {
			return null;
		}

		return new File(serializedDataFolder, fileName);
	}

	public static File getSerializedFile(String fileName, boolean createDirs) {
		File serializedDataFolder = getSerializedFolder(null);

		if (serializedDataFolder == null) {
			return null;
		}

		if (createDirs) {
			serializedDataFolder.mkdirs();
		}
		else if (!serializedDataFolder.exists()) {
			return null;
		}

		return new File(serializedDataFolder, fileName);
	}

	/**
	 * Built at most once and shared by every stream this class opens; classloaderLock guards its
	 * creation.
	 */
	private static MultiParentClassLoader classloader = null;
	private static Object classloaderLock = new Object();

	private static ObjectInputStream getObjectInputStream(InputStream istream) throws IOException {
		ObjectInputStream ois = null;

		// If no plugin contributes to the extension point, classloader stays null and the build is
		// tried again on the next call. In that case the stream falls back to a plain
		// ObjectInputStream.
		synchronized (classloaderLock) {
			if (classloader == null) {

				Set<String> pluginIDs = getDeserializePluginIds();

				if (!pluginIDs.isEmpty()) {
					// The set removes duplicates when several plugin IDs resolve to the same
					// loader.
					Set<ClassLoader> classLoaders = new HashSet<ClassLoader>();

					for (String curPlugin : pluginIDs) {
						ClassLoader curLoader = getPluginClassLoader(curPlugin);

						if (curLoader != null) {
							classLoaders.add(curLoader);
						}
					}

					classloader = new MultiParentClassLoader(classLoaders.toArray(new ClassLoader[classLoaders.size()]));
				}
			}
		}

		if (classloader != null) {
			ois = new ClassLoaderAwareObjectInputStream(istream, classloader);
		}
		else {
			ois = new ObjectInputStream(istream);
		}

		return ois;
	}

	@SuppressWarnings("nls")
	private static Set<String> getDeserializePluginIds() {
		Set<String> pluginIds = new HashSet<String>();

		IExtensionRegistry extensionReg = Platform.getExtensionRegistry();
		String extensionPoint = "oracle.eclipse.tools.common.services.artifactContributor";
		IConfigurationElement[] contributions = extensionReg.getConfigurationElementsFor(extensionPoint);

		for (IConfigurationElement curElem : contributions) {
			String nspace = curElem.getNamespaceIdentifier();
			pluginIds.add(nspace);
		}
		return pluginIds;
	}

	/**
	 * Gets a plugin's loader by loading its Bundle-Activator class through PluginUtil and taking
	 * that class's loader. A bundle that is not installed or declares no activator yields null,
	 * and the caller skips it.
	 */
	private static ClassLoader getPluginClassLoader(String pluginID) {
		ClassLoader pluginLoader = null;
		Bundle bundle = Platform.getBundle(pluginID);

		if (bundle != null) {
			@SuppressWarnings("unchecked")
			Object activatorHeader = bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR);

			if (activatorHeader != null) {
				String activatorClassName = activatorHeader.toString();

				Class<?> activatorClass = PluginUtil.loadClass(pluginID, activatorClassName);

				if (activatorClass != null) {
					pluginLoader = activatorClass.getClassLoader();

					if (pluginLoader == null) {
						LoggingService.logError("oracle.eclipse.tools.common.services", "failed to get classloader for plugin:" + pluginID); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return pluginLoader;
	}
}
