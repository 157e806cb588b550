package oracle.eclipse.tools.common.services.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class URIUtil {

	private static final char SEGMENT_SEPARATOR = '/';
	
	private static final String SCHEME_ZIP = "dtrtzip";

	public IPath convertToPath(URI uri) {
		// A leading slash is kept only for URIs with an absolute path, so relative URIs stay
		// relative. A file URI's path() already starts with it.
		String leading = uri.hasAbsolutePath() ? "/" : "";
		if (uri.isFile()) {
			IPath fullPath = new Path(uri.device(), uri.path());
			return fullPath;
		}
		else if (uri.isPlatformResource()) {
			List<String> pathList = new ArrayList<String>(uri.segmentsList());
			if (pathList.size() > 0) {
				// A platform resource URI has the form platform:/resource/proj/a.txt. Dropping the
				// first segment gives /proj/a.txt.
				pathList.remove(0); // 0 is "resource"
				String joined = StringUtil.join(pathList, SEGMENT_SEPARATOR);
				IPath fullPath = new Path(leading + joined);
				return fullPath;
			}
		}

		throw new IllegalArgumentException(String.format("%s is not supported", uri.toString()));
	}

	public URI convertToPlatformResourceUri(IPath fullPath) {
		return URI.createPlatformResourceURI(fullPath.toString(), false);
	}

	public boolean isWebRelative(URI uri) {
		if ("web".equals(uri.scheme())) {
			// Throws on a web URI with no segments, since segment zero is read without a length
			// check.
			if ("root".equals(uri.segments()[0])) {
				return true;
			}
		}
		return false;
	}

	public URI createWebRelative(String path) {
		// Path a/b becomes web:/root/a/b. Path /a/b becomes web:/root/a/b as well, because the
		// leading slash comes from the path itself.
		return createWebRelative("web:/root", "web:/root/", path);
	}

	public String getPath(URI webRelative) {
		if (!isWebRelative(webRelative)) {
			throw new AssertionError(String.format("%s is not a web relative uri", webRelative));
		}
		List<String> segments = new ArrayList<String>(webRelative.segmentsList());
		// Drops "root", so web:/root/a/b gives /a/b.
		segments.remove(0); // 0 is "root"
		String joined = StringUtil.join(segments, SEGMENT_SEPARATOR);
		if (webRelative.hasAbsolutePath()) {
			joined = "/" + joined;
		}
		return joined;
	}

	private static URI createWebRelative(String unrootedBase, String rootedBase, String pathName) {
		/**
		 * Change from Windows path separator to Unix path separator if needed, because URI doesn't like Windows path
		 * separator.
		 */
		String safePathName = pathName;
		if (File.separatorChar != SEGMENT_SEPARATOR) {
			safePathName = safePathName.replace(File.separatorChar, SEGMENT_SEPARATOR);
		}

		// Throws on an empty path name, because charAt(0) is read without a check.
		URI result = URI.createURI((safePathName.charAt(0) == SEGMENT_SEPARATOR ? unrootedBase : rootedBase)
			+ safePathName);
		return result;
	}

	/**
	 * Returns true if resource points to mounted resource, false otherwise.
	 * @param resource
	 * @return whether the resource is a mounted resource
	 */
	public static boolean isMountedResource(IResource resource) {
		if (resource != null) {
			java.net.URI uri = resource.getLocationURI();
			// A resource counts as mounted only when its location uses the zip scheme and carries
			// a non-empty query.
			if (uri != null && SCHEME_ZIP.equals(uri.getScheme())) {				
				if (!isEmpty(uri.getRawQuery())) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isEmpty(String string) {
		if (string == null || string.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
}
