/*
 * Identifies a transaction by the numeric ID that TransactionService assigns to it.
 */
package oracle.eclipse.tools.common.services.transaction;

public interface ITransactionContext {
    long getTransactionID();
}
