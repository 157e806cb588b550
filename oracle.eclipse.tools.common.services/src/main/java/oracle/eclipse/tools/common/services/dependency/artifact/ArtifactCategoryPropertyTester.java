/*
 * Implements the artifactCategoryID expression property: it resolves the receiver to a category,
 * directly or through IAdaptable, and tests whether the expected value equals that category's ID.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IAdaptable;

public class ArtifactCategoryPropertyTester extends PropertyTester 
{

	private static final String CATEGORY_PROP_NAME = "artifactCategoryID"; //$NON-NLS-1$
	
	public ArtifactCategoryPropertyTester()
	{
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public boolean test( final Object receiver, final String property, final Object[] args, final Object value )
	{
		// Any property other than artifactCategoryID is rejected with IllegalStateException rather
		// than answered false.
		if( property.equals( CATEGORY_PROP_NAME ) )
		{
			IArtifactCategory category = null;
			if( receiver instanceof IArtifactCategory )
			{
				category = (IArtifactCategory) receiver;
			}
			else if( receiver instanceof IAdaptable )
			{
				// Receivers that are neither a category nor adaptable to one leave category null,
				// which makes the test answer false.
				category = ((IAdaptable) receiver).getAdapter( IArtifactCategory.class );
			}
			//trusting the check of value to be a String.
			return category != null && value != null ? value.equals( category.getCategoryId() ) : false;
		}
		else
		{
			throw new IllegalStateException();
		}
	}

}
