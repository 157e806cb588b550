package oracle.eclipse.tools.common.services.catalogue.problem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.eclipse.tools.common.services.catalogue.CatalogueIndex;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A CatalogueIndex that represents the severity and message of an IMessage.
 *
 * @see oracle.eclipse.tools.common.services.catalogue.message.CataloguedMessage
 */
public class ProblemCatalogueIndex extends CatalogueIndex
{

    /**
     * Create a ProblemCatalogueIndex
     * 
     * @param srcId - a source id
     * @param id -
     *            an id used along with srcId to uniquely identify a ProblemCatalogueIndex.
     * @param status -
     *            the IStatus that represents the ProblemCatalogueIndex
     */
    public ProblemCatalogueIndex(String srcId, String id, IStatus status) {
        super(srcId, id);
        _status = status;
    }

    /**
     * Gets the severity constant.
     * 
     * @return an int constant defining the severity, found in {@link IStatus}.
     * @see IStatus#getSeverity()
     */
    public int getDefaultSeverity() {
        return _status.getSeverity();
    }

    /**
     * Gets the message of this objects IStatus
     * 
     * @return a String containing the message for this IStatus object
     * @see IStatus#getMessage()
     */
    public String getMessage() {
        return _status.getMessage();
    }

    @Override
    public boolean equals(Object other) {

        // Equality needs the same base identity plus identical severity and message text.
        if (other instanceof ProblemCatalogueIndex) {
            if (super.equals(other)) {
                if (_status.getSeverity() == ((ProblemCatalogueIndex) other).getDefaultSeverity()
                        && _status.getMessage().equals(((ProblemCatalogueIndex) other).getMessage())) {
                    return true;
                }

            }

        }
        return false;

    }

    @Override
    public int hashCode() {
        // Uses the same three parts as equals, so equal indices hash alike; for example a base
        // hash of 6, message hash of 3 and severity 2 give (6 ^ 3) + 2 = 7.
        return (super.hashCode() ^ getMessage().hashCode()) + getDefaultSeverity();
    }

    /**
     * Only message and severity are written; the status plugin id, code and exception are not
     * kept.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(_status.getMessage());
        // The int is autoboxed to Integer, which readObject casts back.
        out.writeObject(_status.getSeverity());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        final String message = (String) in.readObject();
        final int severity = (Integer) in.readObject();
        // The rebuilt status takes a fixed plugin id, so it can differ from the original status
        // except in severity and message.
        _status = new Status(severity, "pluginId", message);
    }

    /** The status associated to this ProblemCatalogueIndex. */
    private IStatus _status;

    /** The version id. */
    private static final long serialVersionUID = 7703988536227390942L;

}
