package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import oracle.eclipse.tools.common.services.transaction.IDataSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * IArtifactStore defines the interface used to access to artifact data store for a project. 
 */
public interface IArtifactStore extends IDataSource
{
    /**
     * The save numbers identify which saved state to read or write. prevSaveNumber refers to the
     * save that precedes the one being stored.
     */
    IStatus load( IProject project, int saveNumber );
    IStatus store( IProject project, int saveNumber, int prevSaveNumber );
}
