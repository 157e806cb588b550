/*
 * A change request passed to IDataSource.modify, carrying its transaction context and progress
 * monitor.
 */
package oracle.eclipse.tools.common.services.transaction;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IModificationOperation {
    ITransactionContext getTransactionContext();
    IProgressMonitor getProgressMonitor();
}
