/*
 * Describes adding one artifact outside any transaction. It carries a ResourceArtifact or a
 * TypeArtifact, the only two types its constructors accept, and reports no transaction context and
 * no progress monitor. Because getTransactionContext returns null,
 * MemoryStoreTransactionManager.getTransaction finds no pending transaction for it.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage.internal;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.transaction.IModificationOperation;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * IArtifact addition operation that will not be executed
 * within a transaction context.
 */
public class NonTransactionalArtifactAddOperation implements IModificationOperation
{
    private final IArtifact artifact;

    public NonTransactionalArtifactAddOperation( final ResourceArtifact artifact )
    {
        this.artifact = artifact;
    }

    public NonTransactionalArtifactAddOperation( final TypeArtifact artifact )
    {
        this.artifact = artifact;
    }

    public IArtifact getArtifact()
    {
        return artifact;
    }

    @Override
    public ITransactionContext getTransactionContext()
    {
        return null;
    }

    @Override
    public IProgressMonitor getProgressMonitor()
    {
        return null;
    }

}
