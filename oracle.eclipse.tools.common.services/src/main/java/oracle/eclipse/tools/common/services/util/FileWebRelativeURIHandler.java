package oracle.eclipse.tools.common.services.util;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.FileURIHandlerImpl;

/**
 * An implementation of URIHandler that handles file-system-based URIs. The supplied file must
 * represent a directory in the file system. URIs supplied to this implementation must be in a
 * web-relative format (e.g. { "/logo.gif", "../images/logo.gif", "header.xhtml" }), and will be
 * resolved relative to the supplied directory.
 */
public class FileWebRelativeURIHandler extends WebRelativeURIHandler
{
    /**
     * Every converted path is resolved under this directory. A relative path containing ".." can
     * point outside it.
     */
    private final File _webRootDir;

    /**
     * Create a new FileWebRelativeURIHandler that is assumed to handle URIs relative to the supplied
     * directory.
     * 
     * @param webRootDir the directory relative to which URIs will be resolved.
     *                    Assumed not null and must be a directory.
     * @param uriUtil URIUtil, assumed not null
     * @throws AssertionError if webRootDir is not a directory
     */
    public FileWebRelativeURIHandler(final File webRootDir, URIUtil uriUtil)
    {
        // The directory check runs after super(), because Java requires the super() call to come
        // first.
        super(new FileURIHandlerImpl(), uriUtil);
        if (!webRootDir.isDirectory())
        {
            throw new AssertionError(String.format("%s must be a directory", webRootDir.toString())); //$NON-NLS-1$
        }
        _webRootDir = webRootDir;
    }

    @Override
    protected URI convertToDelegateType(final URI webRelativeUri)
    {
        final String path = getUriUtil().getPath(webRelativeUri);
        // For example, with root /www and path "images/logo.gif", the result is
        // file:/www/images/logo.gif. new File(dir, path) keeps the path below dir even when the
        // path begins with "/".
        return URI.createFileURI(new File(_webRootDir, path).getAbsolutePath());
    }
}
