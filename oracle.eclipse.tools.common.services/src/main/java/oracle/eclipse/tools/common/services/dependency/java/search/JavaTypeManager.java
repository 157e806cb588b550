package oracle.eclipse.tools.common.services.dependency.java.search;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.java.search.internal.JavaTypeSearchRequestor;
import oracle.eclipse.tools.common.util.jdt.ClassUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * Singleton entry point for searching Java types and walking type hierarchies; obtain it through
 * getInstance() rather than constructing it.
 */
public class JavaTypeManager {
	
    /**
     * singleton instance
     */
    private static JavaTypeManager sInstance = null;
    
    /**
     * Synchronized so concurrent first calls cannot create two instances; every later call pays
     * the lock but returns the same object.
     */
    public synchronized static JavaTypeManager getInstance() {
        if (sInstance == null) {
            sInstance = new JavaTypeManager();
        }
        
        return sInstance;
    }
    
    /**
     * Search for java types based on specified search scope and search pattern
     * 
     * @param scope
     * @param pattern
     * @param monitor
     * @return set of java type got mathced in search
     * @throws CoreException
     */
    public Set<IType> search( 
            IJavaSearchScope scope, 
            SearchPattern pattern,
            IProgressMonitor monitor ) throws CoreException {
        SearchEngine engine = new SearchEngine();        
        // A fresh requestor per call keeps results of concurrent searches apart, since the
        // requestor accumulates matches in its own set.
        JavaTypeSearchRequestor requestor = new JavaTypeSearchRequestor();
        engine.search(
                pattern, 
                new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, 
                scope, 
                requestor, 
                monitor);
        // The set is filled synchronously by engine.search, so it is complete once search returns;
        // matches come back in the order they were reported.
        return requestor.getMatchedTypes();
    }
    
    /**
     * get type hiearchy for Java type specified by qualified classname
     * 
     * @param project
     * @param qualifiedTypeName
     * @param monitor
     * @return type hiearchy for java type
     */
    public ITypeHierarchy retrieveTypeHierarchy(final IProject project,
            final String qualifiedTypeName,
            final IProgressMonitor monitor) {
        IType type = ClassUtil.getType(
                qualifiedTypeName, 
                project);
        
        // ClassUtil.getType may yield null or a handle to a type that is not on disk; both cases
        // return null instead of building a hierarchy.
        if (type != null && type.exists()) {
            try {
                return type.newTypeHierarchy(monitor);
            } catch (JavaModelException e) {
                // A Java model failure is logged and reported as null, the same as a missing
                // type.
                LoggingService.logException("oracle.eclipse.tools.common.services", e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * return all sub types of specific super type in a specific context
     * @param superTypeName
     * @param project
     * @param monitor
     * @return all sub types of specific super type in a specific context
     */
    public IType[] getAllSubTypes(final String superTypeName,
            final IProject project,
            final IProgressMonitor monitor) {
        ITypeHierarchy classHierarchy = retrieveTypeHierarchy(project,
                superTypeName,
                monitor);
        // A null hierarchy yields an empty array, never null, so callers can iterate without a
        // check.
        return classHierarchy != null ? classHierarchy.getAllSubtypes(classHierarchy.getType()) : new IType[0];
    }
    
}
