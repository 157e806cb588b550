/*
 * Checked exception for artifact lookups and updates, carrying an Eclipse IStatus through
 * CoreException.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class ArtifactException extends CoreException 
{
	/** The serial version ID. */
	private static final long serialVersionUID = 1L;
	
	public ArtifactException(IStatus status) 
	{
		super(status);
	}
}
