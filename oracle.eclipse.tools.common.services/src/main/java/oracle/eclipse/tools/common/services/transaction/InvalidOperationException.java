/*
 * Checked exception that IDataSource.modify throws to reject an operation, with an optional
 * message.
 */
package oracle.eclipse.tools.common.services.transaction;

public class InvalidOperationException extends Exception {
    private static final long serialVersionUID = -7081747696044579793L;
    public InvalidOperationException() {
    }
    public InvalidOperationException( final String error ) {
        super(error);
    }
}
