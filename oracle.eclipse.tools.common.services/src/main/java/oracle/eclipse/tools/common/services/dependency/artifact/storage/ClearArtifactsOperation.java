/*
 * Asks a data source to remove all of its artifacts within the given transaction. It holds only
 * the context and a progress monitor, and the store recognises it by its class alone.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import oracle.eclipse.tools.common.services.transaction.IModificationOperation;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClearArtifactsOperation implements IModificationOperation
{
    private final ITransactionContext context;
    private final IProgressMonitor monitor;
    
    /**
     * Neither argument is checked, so a null context or monitor is stored as it is.
     */
    public ClearArtifactsOperation( final ITransactionContext context, final IProgressMonitor monitor )
    {
        this.context = context;
        this.monitor = monitor;
    }
    
    public ITransactionContext getTransactionContext()
    {
        return this.context;
    }

    public IProgressMonitor getProgressMonitor()
    {
        return this.monitor;
    }
}
