package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * Exposes methods for retrieving an appropriate structured model for read operations.
 * User will need to dispose the model if the getModelForRead() 
 * method returns null or after it is done reading the model.
 */
public interface IModelProvider {

    /**
     * Returns an appropriate model for read operations.
     * @throws IOException 
     * @throws CoreException 
     */
    IStructuredModel getModelForRead( IFile file) throws CoreException, IOException;

    /**
     * Call to release a previously retrieved model. 
     * Nothing happens if this method is called multiple times.
     */
    void dispose();
}
