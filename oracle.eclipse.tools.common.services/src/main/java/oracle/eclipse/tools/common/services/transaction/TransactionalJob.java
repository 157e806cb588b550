/*
 * Base class for Eclipse jobs that lets subclasses hold at most one open transaction at a time.
 * startTransaction opens one through TransactionService. commitTransaction commits it with a null
 * progress monitor and clears it, and rollbackTransaction rolls it back and clears it. Neither
 * prepare nor end is called here.
 */
package oracle.eclipse.tools.common.services.transaction;

import org.eclipse.core.runtime.jobs.Job;

public abstract class TransactionalJob extends Job {
    private ITransactionContext currentTransaction = null;
    
    public TransactionalJob( final String name ) {
        super( name );
    }
    
    protected final ITransactionContext getCurrentTransaction() {
        return currentTransaction;
    }
    
    protected void startTransaction() {
        // A second start without a commit or rollback in between throws.
        if ( currentTransaction != null ) {
            throw new IllegalStateException( "Attempt to begin transaction while previous transaction is still active." );
        }
        else {
            currentTransaction = TransactionService.getInstance().createTransaction();
        }
    }
    
    protected void commitTransaction() {
        if ( currentTransaction == null ) {
            throw new IllegalStateException( "Attempt to commit transaction without an active transaction context." );
        }
        else {
            TransactionService.getInstance().commit( currentTransaction, null );
            currentTransaction = null;
        }
    }
    
    protected void rollbackTransaction() {
        // Rolling back with no active transaction does nothing, whereas committing in that state
        // throws.
        if ( currentTransaction != null ) {
            TransactionService.getInstance().rollback( currentTransaction );
            currentTransaction = null;
        }
    }
}
