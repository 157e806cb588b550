package oracle.eclipse.tools.common.services.appgen.utils;

import oracle.eclipse.tools.common.util.jdt.JavaUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Default Java Project File provider class. It is used by code generation to locate
 * java files in the project's source folders at generation time.
 */
public class DefaultJavaProjectFileProvider implements IJavaProjectFileProvider{
	private final IProject _project;
	private final String _srcFolderName;

	/**
	 * Constructor. 
	 */
	public DefaultJavaProjectFileProvider(IProject project, String srcFolderName){
		// Constructor failures are logged before they are thrown, so a misconfigured call leaves a
		// record even if the caller swallows the exception.
		if(project == null){
			IllegalArgumentException iae = new IllegalArgumentException("Program Error: Project is null");
			LoggingService.logException("oracle.eclipse.tools.common.services", iae);
			throw iae;
		}
		IJavaProject javaProject = JavaUtil.getJavaProject(project);
		// A project without a Java nature is rejected here, so the lookup in getSrcFolderPath can
		// rely on getting a Java project.
		if(javaProject == null){
			IllegalArgumentException iae = new IllegalArgumentException("Program Error: Java project required");
			LoggingService.logException("oracle.eclipse.tools.common.services", iae);
			throw iae;
		}
		_project = project;
		_srcFolderName = srcFolderName;
	}

	@Override
    public IProject getProject(){
		return _project;
	}
	
	@Override
    public IFile getSourceFolderFile(String pkg, String name){
		return getSrcFolderFile(_srcFolderName, pkg, name);
	}

	@Override
    public IFile getJavaFile(String className){
		IFile newFile = null;
		if(className != null){
			String pkg = null;
			String simpleName = className;
			int index = className.lastIndexOf("."); //$NON-NLS-1$
			// The index must be greater than 0, so a name with a leading dot, or with no dot at
			// all, is treated as having no package. For example, "a.b.C" becomes pkg "a.b" and
			// file "C.java".
			if(index > 0){
				pkg = className.substring(0, index);
				simpleName = className.substring(index+1);
			}
			newFile = getSourceFolderFile(pkg, simpleName + ".java"); //$NON-NLS-1$
		}
		return newFile;
	}
	
	private IFile getSrcFolderFile(String possibleMatch, String pkg, String name){
		IPath path = getSrcFolderPath(possibleMatch);
		if(path == null){
			return null;
		}
		// A null or empty package puts the file directly in the source folder root.
		if(pkg != null && !pkg.isEmpty()){
			// Package dots become folder separators, so "a.b" maps to "a/b".
			path = path.append(pkg.replace('.', '/'));
		}
		path = path.append(name);
		return getProject().getFile(path);
	}

	/**
	 * Returns the source folder whose project-relative path matches the given name,
	 * otherwise the first source folder of the project.
	 */
	private IPath getSrcFolderPath(String possibleMatch) {
		// If the project has no source roots, or reading them fails, this stays null and the
		// caller answers no file.
		IPath firstSrcFolderPath = null;
		IJavaProject javaProject = JavaUtil.getJavaProject(getProject());
		try {
			for (IPackageFragmentRoot root : javaProject.getAllPackageFragmentRoots()) {
				if(root.getKind() == IPackageFragmentRoot.K_SOURCE) {
					if(firstSrcFolderPath == null) {
						firstSrcFolderPath = root.getResource().getProjectRelativePath();
					}
					// With no requested folder name, the first source root in the project's order
					// is used.
					if (possibleMatch == null)
						return firstSrcFolderPath;
					IPath srcFolderPath = root.getResource().getProjectRelativePath();
					// The match is made against the project-relative path string, such as "src",
					// and not against an absolute path.
					if(possibleMatch.equals(srcFolderPath.toString())) {
						return srcFolderPath;
					}
				}
			}
		} catch (JavaModelException jme) {
			LoggingService.logException("oracle.eclipse.tools.common.services", jme);
		}
		return firstSrcFolderPath;
	}
}
