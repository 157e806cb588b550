/*
 * Type of the result IDataSource.query returns; it declares no methods.
 */
package oracle.eclipse.tools.common.services.transaction;

public interface IQueryResult {
    
}
