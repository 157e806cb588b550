/*
 * A participant in a transaction. start, end, prepare, commit, rollback and forget receive the
 * context that TransactionService broadcasts. modify and query carry their own context and can
 * throw checked errors.
 */
package oracle.eclipse.tools.common.services.transaction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDataSource {
    
    void start( ITransactionContext transaction );
    void end( ITransactionContext transaction );
    IStatus prepare( ITransactionContext transaction );
    void commit( ITransactionContext transaction, IProgressMonitor monitor );
    void rollback( ITransactionContext transaction );
    void forget( ITransactionContext transaction );
    void modify( IModificationOperation operation ) throws InvalidOperationException;
    IQueryResult query( IQuery query ) throws InvalidQueryException;
}
