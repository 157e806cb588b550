/*
 * Abstract JDT classpath container that turns entry names into library classpath entries on the
 * local file system. Subclasses supply getEntry, which maps a name to a URL, and
 * getClasspathEntries, which builds the list, usually by calling the maybeAddLibEntry overloads.
 * Each overload resolves the URL through FileLocator to a local path and adds a library entry,
 * optionally with a source attachment and a javadoc location attribute. A name that cannot be
 * resolved is logged at info level and skipped, with nothing thrown.
 */
package oracle.eclipse.tools.common.services.classpath;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import oracle.eclipse.tools.common.services.Activator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathEntry;

public abstract class AbstractOepeClasspathContainer implements IClasspathContainer {

	public AbstractOepeClasspathContainer(String description, IPath path) {
		this.description = description;
		this.path = path;
	}

	@Override
	public abstract IClasspathEntry[] getClasspathEntries();

	protected abstract URL getEntry(String entry);

	/**
	 * Adds a plain library entry without source or javadoc; if the path does not resolve, nothing
	 * is added and the name is logged.
	 */
	protected void maybeAddLibEntry (List<IClasspathEntry> entries, String entryPathStr) {
		IPath path = getEntryPath(entryPathStr);
		if( path != null ) {
			IClasspathEntry newLibraryEntry = JavaCore.newLibraryEntry(
					path, null, null);
			if( newLibraryEntry != null ) {
				entries.add(newLibraryEntry);
				return;
			}
		}
		Activator.logInfo("Problem with " + entryPathStr);
	}

	protected void maybeAddLibEntry (List<IClasspathEntry> entries, String entryPathStr, String javadocPathStr) {
		IPath path = getEntryPath(entryPathStr);
		if( path != null ) {
			// Javadoc is looked up only after the library path resolves; a null javadoc URL falls
			// back to an entry without attributes.
			URL javadoc = getJavadocEntry(javadocPathStr);
			IClasspathEntry newLibraryEntry = javadoc == null ? 
					JavaCore.newLibraryEntry(path, null, null) : 
						JavaCore.newLibraryEntry(path, null, null, ClasspathEntry.NO_ACCESS_RULES,
								new IClasspathAttribute[] {JavaCore.newClasspathAttribute (IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, javadoc.toString())},
								false);
			if( newLibraryEntry != null ) {
				entries.add(newLibraryEntry);
				return;
			}
		}
		Activator.logInfo("Problem with " + entryPathStr);
	}
	
	/**
	 * Unlike the other overloads, an unresolvable source path also drops the library entry, and
	 * the source name is the one logged.
	 */
	protected void maybeAddLibEntry (List<IClasspathEntry> entries, String entryPathStr, String entrySrcPathStr, String javadocPathStr) {
		IPath path = getEntryPath(entryPathStr);
		if( path == null ) {
			Activator.logInfo("Problem with " + entryPathStr);
			return;
		}
		IPath srcPath = getEntryPath(entrySrcPathStr);
		if( srcPath == null ) {
			Activator.logInfo("Problem with " + entrySrcPathStr);
			return;
		}
			
		URL javadoc = getJavadocEntry(javadocPathStr);
		IClasspathEntry newLibraryEntry = javadoc == null ? 
				JavaCore.newLibraryEntry(path, srcPath, null) : 
					JavaCore.newLibraryEntry(path, srcPath, null, ClasspathEntry.NO_ACCESS_RULES,
							new IClasspathAttribute[] {JavaCore.newClasspathAttribute (IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, javadoc.toString())},
							false);
		if( newLibraryEntry != null ) {
			entries.add(newLibraryEntry);
			return;
		}
		Activator.logInfo("Problem with " + entryPathStr);
	}

	/**
	 * Returns null when getEntry gives no URL, when the resolved URL yields no URI, or when
	 * resolving throws; those exceptions are logged.
	 */
	private IPath getEntryPath(String entryPathStr) {
		URL entry = getEntry(entryPathStr);
		if (entry != null) {
			try {
				// Resolving turns a bundle URL into one the platform can open directly, so the URI
				// can be converted to a file-system path.
				URL url = FileLocator.resolve(entry);
				final URI uri = URIUtil.toURI(url);
				if (uri == null)
					return null;
				return org.eclipse.core.filesystem.URIUtil.toPath(uri);
			} catch (IOException e) {
				Activator.log(e);
			} catch (URISyntaxException e) {
				Activator.log(e);
			}
		}
		return null;
	}
	
	/**
	 * Unlike getEntryPath, the result is a jar: URL pointing at the root of the resolved archive.
	 */
	private URL getJavadocEntry(String javadocEntryPathStr) {
		URL entry = getEntry(javadocEntryPathStr);
		if (entry == null) {
			return null;
		}
		try {
			URL url = FileLocator.resolve(entry);
			final URI uri = URIUtil.toURI(url);
			if (uri == null)
				return null;
			// build a jar: URL to the archive root, with '!' percent-encoded in both parts
			final String encodedInnerPath = new URI(null, null, "/", null, null).getRawSchemeSpecificPart();
			// The inner path is "/", so a resolved file:/a!b/doc.jar becomes
			// jar:file:/a%21b/doc.jar!/ and the only bare '!' is the jar separator.
			return new URI("jar:" + encodeExclamationMarks(uri.toString()) + '!' + encodeExclamationMarks(encodedInnerPath)).toURL();
		} catch (IOException e) {
			Activator.log(e);
		} catch (URISyntaxException e) {
			Activator.log(e);
		}
		return null;
	}

	/**
	 * Copies each character, replacing every '!' with "%21"; for example "x!y" becomes "x%21y".
	 */
	private String encodeExclamationMarks(String str) {
		StringBuilder buf = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '!') {
				buf.append("%21");
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getKind() {
		return K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	private String description;
	private IPath path;
}
