/*
 * Collects the Java types found by a JDT search. The engine calls acceptSearchMatch once per
 * match, and only exact matches outside doc comments whose element is a type are kept.
 * getMatchedTypes returns the live set once the search has finished.
 */
package oracle.eclipse.tools.common.services.dependency.java.search.internal;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

public class JavaTypeSearchRequestor extends SearchRequestor {

	/**
	 * Insertion-ordered, so types come back in the order the engine reported them, and a type
	 * matched more than once is stored only once.
	 */
	private final Set<IType> mMatchedTypes = new LinkedHashSet<IType>( );
    
    @Override
    public void acceptSearchMatch( SearchMatch match ) throws CoreException {
        // Search in java code for exact match also exclude matches in doc 
        // comments
        if( match.isExact( ) 
                && ( ! match.isInsideDocComment( ) )
                && ( match.getElement( ) instanceof IType ) ) {
            mMatchedTypes.add( ( IType )match.getElement( ) );
        }
    }

    public Set<IType> getMatchedTypes( ) {
    	return mMatchedTypes;
	}

}
