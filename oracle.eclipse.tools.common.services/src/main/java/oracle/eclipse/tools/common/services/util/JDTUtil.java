package oracle.eclipse.tools.common.services.util;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

public class JDTUtil
{
    /**
     * Returns null when the folder was not yet a source folder, even after registering it, because
     * the element is never looked up again. The classpath is changed only in that case.
     */
    public static IJavaElement useAsSourceFolder( final IFolder srcFolder, 
            final IPath outputLocationPath ) throws CoreException
    {
        final IProject project = srcFolder.getProject();

        IJavaProject javaProj = JavaCore.create( project );
        // the element will be null if not an existing source folder
        
        IJavaElement element = JavaCore.create( srcFolder );
        if ( element == null ) 
        {
            // The path is relative to the project, so the output folder lives inside it.
            IFolder outputLocation = project.getFolder(outputLocationPath);
            if ( ! outputLocation.exists() )
            {
                // Creating the output folder first makes sure the new source entry points at a
                // folder that exists.
                outputLocation.create( true, true, null );
            }

            // get existing classpath entries
            IClasspathEntry[] oldEntries = javaProj.getRawClasspath();
            
            // adding source folder entry
            IClasspathEntry[] newEntries = new IClasspathEntry[ oldEntries.length+1 ]; 
            System.arraycopy( oldEntries, 0, newEntries, 0, oldEntries.length );
            
            IPackageFragmentRoot packageRoot = javaProj.getPackageFragmentRoot( srcFolder );
            newEntries[ oldEntries.length ] = JavaCore.newSourceEntry( 
                    packageRoot.getPath(),
                    new Path[0],
                    new Path[0],
                    // output files go to the given output location
                    outputLocation.getFullPath() );

            // This replaces the whole raw classpath at once, keeping all old entries and adding
            // the new one last.
            javaProj.setRawClasspath( newEntries, null );
        }
        
        return element;
    }

}
