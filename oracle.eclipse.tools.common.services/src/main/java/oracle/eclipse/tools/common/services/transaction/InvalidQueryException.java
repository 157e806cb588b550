/*
 * Checked exception that IDataSource.query throws to reject a query, with an optional message.
 */
package oracle.eclipse.tools.common.services.transaction;

public class InvalidQueryException extends Exception {
    private static final long serialVersionUID = -7081747696044579793L;
    public InvalidQueryException() {
    }
    public InvalidQueryException( final String error ) {
        super(error);
    }
}
