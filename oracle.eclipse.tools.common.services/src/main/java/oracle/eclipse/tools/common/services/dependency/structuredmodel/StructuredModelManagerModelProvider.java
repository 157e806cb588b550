/*
 * Default IModelProvider that obtains read models from the shared structured model manager. Each
 * model it returns carries a read reference that the caller must release, while dispose has no
 * state to free.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import java.io.IOException;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * ModelProvider that returns the model representation using the
 * Eclipse Common Structured Model Platform.
 *
 * Extensions can provide their own implementation to provide
 * their model representation.
 */
public class StructuredModelManagerModelProvider implements IModelProvider {

    public StructuredModelManagerModelProvider()
    {
        super();
    }

    public IStructuredModel getModelForRead(IFile file) throws CoreException, IOException {
        IStructuredModel model = null;
        IModelManager mgr = StructuredModelManager.getModelManager();

        // A null or inaccessible file, or a missing model manager, yields a null model instead of
        // an exception.
        if (mgr != null && file != null && file.isAccessible()) {
            try
            {
                 model = mgr.getModelForRead(file);
            }
            catch (ResourceException re)
            {
                // retry if out of sync;
                IStatus status = re.getStatus();
                // Only an out-of-sync error gets one refresh and one retry. Other resource errors,
                // and a retry that fails, reach the caller.
                if (status != null && status.getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL)
                {
                    file.refreshLocal(IResource.DEPTH_ZERO, null);
                    model = mgr.getModelForRead(file);
                } else {
                    throw re;
                }
            }

        }
        return model;
    }

    /**
     * Nothing is held, so calling this any number of times has no effect; readers release models
     * themselves.
     */
    public void dispose() {
    }
}
