/*
 * Singleton that passes each transaction phase to every data source found by
 * DataSourceExtensionReader. That set is fixed once, when the instance is created during class
 * loading. Each phase method loops over the sources while holding the instance lock, so phases
 * started from different threads never interleave. Transaction IDs come from a static atomic
 * counter taken outside the lock. The service keeps no record of open transactions or their
 * phases; the order of phases is left to the callers.
 */
package oracle.eclipse.tools.common.services.transaction;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class TransactionService {
    /**
     * Starts at zero and is read with incrementAndGet, so the first transaction ID is 1.
     */
    private static final AtomicLong transactionCounter = new AtomicLong();
    /**
     * Creating the instance here runs the constructor during class initialization, which triggers
     * DataSourceExtensionReader's static block; transactionCounter is declared first, so it is
     * ready before then.
     */
    private static final TransactionService sINSTANCE = new TransactionService();
    private final Set<IDataSource> dataSources;
    
    private TransactionService() {
        this.dataSources = DataSourceExtensionReader.getDataSources();
    }

    public static TransactionService getInstance() {
        return sINSTANCE;
    }

    public ITransactionContext createTransaction() {
        // The ID is taken before the lock is acquired, but the atomic counter still gives each
        // transaction a distinct ID.
        final ITransactionContext ctx = new TransactionContext( transactionCounter.incrementAndGet() );
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                dataSource.start( ctx );
            }
        }
        return ctx;
    }
    
    public void end(final ITransactionContext context) {
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                dataSource.end( context );
            }
        }     
    }
    
    public IStatus prepare( final ITransactionContext context ) {
        IStatus result = Status.OK_STATUS;
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                // The most severe status of the data sources is the result.
                final IStatus status = dataSource.prepare( context );
                // Null statuses are ignored, and on equal severity the earlier status is kept; for
                // example, OK, WARNING, ERROR gives ERROR, and two ERRORs give the first one.
                if ( status != null && status.getSeverity() > result.getSeverity() ) {
                    result = status;
                }
            }
        }     
        return result;
    }
    
    public void commit( final ITransactionContext context, final IProgressMonitor monitor ) {
        // Allots 10 work units per data source; for example, 3 sources give a total of 30, and
        // each commit gets a 10-unit submonitor.
        ProgressMonitorUtil.beginTask( monitor, ( dataSources.size() * 10 ) );
        try {
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                dataSource.commit( context, ProgressMonitorUtil.submon( monitor, 10 ) );
            }
        }
        } finally {
            // done runs even when a commit throws, but any data sources after the one that threw
            // are not committed.
            ProgressMonitorUtil.done( monitor );
        }
    }
    
    public void rollback( final ITransactionContext context ) {
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                dataSource.rollback( context );
            }
        }     
    }
    
    public void forget( final ITransactionContext context ) {
        synchronized(this) {
            for ( final IDataSource dataSource : dataSources ) {
                dataSource.forget( context );
            }
        }     
    }
    
    private final static class TransactionContext implements ITransactionContext {
        private final long id;
        public TransactionContext( final long id ) {
            this.id = id;
        }
        
        @Override
        public long getTransactionID() {
            return this.id;
        }
    }
}
