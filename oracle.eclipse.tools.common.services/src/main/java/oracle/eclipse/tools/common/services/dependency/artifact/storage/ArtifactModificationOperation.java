/*
 * Carries one request to add or remove a single artifact, bound to a transaction context and a
 * progress monitor. A data source's modify call tells it apart by its class and then switches on
 * the type to pick the action.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.transaction.IModificationOperation;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.runtime.IProgressMonitor;

public class ArtifactModificationOperation implements IModificationOperation
{
    /**
     * Only these two kinds exist, so a modify call switching on them needs no other branch for
     * artifact changes.
     */
    public static enum OperationType{ ADD, REMOVE }
    
    private final ITransactionContext context;
    private final IArtifact artifact;
    private final OperationType type;
    private final IProgressMonitor monitor;
    
    public ArtifactModificationOperation( OperationType type,
                                          IArtifact artifact,
                                          ITransactionContext context,
                                          IProgressMonitor monitor )
    {
        this.type = type;
        this.artifact = artifact;
        this.context = context;
        this.monitor = monitor;
        
        // The check runs after the fields are assigned, so a null context still throws
        // NullPointerException; the type, artifact and monitor may each be null.
        if( context == null )
        {
            throw new NullPointerException( "Transaction Context may not be null." );
        }
    }
    
    public ITransactionContext getTransactionContext()
    {
        return this.context;
    }

    public IArtifact getArtifact()
    {
        return this.artifact;
    }
    
    public OperationType getType()
    {
        return this.type;
    }

    public IProgressMonitor getProgressMonitor()
    {
        return this.monitor;
    }
}
