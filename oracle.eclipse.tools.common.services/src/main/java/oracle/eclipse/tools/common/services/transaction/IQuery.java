/*
 * A query passed to IDataSource.query, tied to a transaction context.
 */
package oracle.eclipse.tools.common.services.transaction;

public interface IQuery {
    ITransactionContext getTransactionContext();
}
