/*
 * Keeps the pending MemoryStoreTransaction for each transaction ID and drives it through the
 * transaction lifecycle. start registers a new transaction, commit applies it to the store and
 * drops it, and rollback or forget drop it without applying. getTransaction finds the pending
 * transaction that a query or operation belongs to. end and prepare do no work, and prepare always
 * reports OK.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.transaction.IModificationOperation;
import oracle.eclipse.tools.common.services.transaction.IQuery;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class MemoryStoreTransactionManager
{

    private final Map<Long, MemoryStoreTransaction> mTransactions = new LinkedHashMap<Long, MemoryStoreTransaction>();

    MemoryStoreTransactionManager()
    {
        // nothing to do here
    }

    void start( final ITransactionContext context,
                final MemoryStore.MemoryStoreTransactionBridge bridge )
    {
        final long transactionID = context.getTransactionID();
        final MemoryStoreTransaction txn = new MemoryStoreTransaction( transactionID, bridge );

        // A second start with the same ID replaces the earlier transaction and its pending
        // changes.
        mTransactions.put( transactionID, txn );
    }

    void end( final ITransactionContext context )
    {
        // nothing to do here
    }

    IStatus prepare( final ITransactionContext context )
    {
        return Status.OK_STATUS;
    }

    /**
     * start must have been called for this ID, because the transaction is fetched and applied
     * without a null check. The status returned by apply is not examined.
     */
    void commit( final ITransactionContext context,
                 final IProgressMonitor monitor )
    {
        final long transactionID = context.getTransactionID();
        final MemoryStoreTransaction txn = mTransactions.get( transactionID );

        txn.apply( monitor );

        mTransactions.remove( context.getTransactionID() );
    }

    void rollback( final ITransactionContext context )
    {
        mTransactions.remove( context.getTransactionID() );
    }

    void forget( final ITransactionContext context )
    {
        mTransactions.remove( context.getTransactionID() );
    }

    /**
     * Returns null when the query carries no context or no transaction is registered for its ID,
     * for example after commit or rollback.
     */
    MemoryStoreTransaction getTransaction( final IQuery query )
    {
        final ITransactionContext txCtx = query.getTransactionContext();

        return ( txCtx == null ) ? null :
               mTransactions.get( txCtx.getTransactionID() );
    }

    MemoryStoreTransaction getTransaction( final IModificationOperation operation )
    {
        final ITransactionContext txCtx = operation.getTransactionContext();

        return ( txCtx == null ) ? null :
               mTransactions.get( txCtx.getTransactionID() );
    }

}
