package oracle.eclipse.tools.common.services.catalogue.message;

import java.util.Locale;

import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogueIndex;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.validation.internal.core.Message;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;

/**
 * A validation message whose text and default severity come from a ProblemCatalogueIndex.
 */
public class CataloguedMessage extends Message
{
    /**
     * A set attribute whose key is this String and whose value is the ProblemCatalogueIndex's key
     * (see ProblemCatalogue.findByKey); the attributes are copied onto the problem marker, which
     * holds only strings, integers and booleans.
     */
    public static final String KEY_CATALOGUED_INDEX = "oracle.eclipse.tools.KEY_CATALOGUED_INDEX";

    /**
     * Create a CataloguedMessage.
     * 
     * @param aBundleName -
     *            the name of the bundle containing the resource bundle containing the message
     * @param anId -
     *            the id (key) of the message in the resource bundle
     * @param aTargetObject -
     *            the resource this message applies to
     * @param index -
     *            the ProblemCatalogueIndex of the message
     */
    public CataloguedMessage(String aBundleName, String anId, Object aTargetObject, ProblemCatalogueIndex index) {
        // The superclass receives the raw IStatus severity, and the next lines then replace it;
        // the empty argument array means no parameter substitution.
        super(aBundleName, index.getDefaultSeverity(), index.getId(), new String[] {}, aTargetObject);

        // Stores the index's key; the index itself is kept for getIndex.
        setAttribute(KEY_CATALOGUED_INDEX, index.getKey());
        _index = index;
        // Calling the overridden setSeverity here fills _actualSeverity, so getSeverity returns
        // the converted value rather than the raw one passed to super.
        setSeverity(convert(index.getDefaultSeverity()));
        // The text is fixed at construction; locale and class loader are ignored later.
        _text = index.getMessage();

    }

    /**
     * Gets the text associated with this message. This will return the actual text of the message
     * that was set through the constructor.
     * 
     * @see Message#getText()
     */
    @Override
    public String getText(final Locale aLocale, final ClassLoader aClassLoader) {
        return _text;
    }

    /**
     * @return the ProblemCatalogueIndex associated with this CataloguedMessage
     */
    private ProblemCatalogueIndex getIndex() {
        return _index;
    }

    /**
     * @see Message#getSeverity()
     */
    @Override
    public int getSeverity() {
        // Null only when no severity has been set, which the constructor normally prevents.
        if (_actualSeverity == null) {
            return convert(getIndex().getDefaultSeverity());
        }

        return _actualSeverity;
    }

    /**
     * Convenience API to convert an IStatus severity to validation manager severity.
     * 
     * @param statusSeverity - an IStatus severity
     * @return the corresponding validation manager severity
     */
    private int convert(int statusSeverity) {
        // Maps ERROR to HIGH, WARNING to NORMAL and INFO to LOW; OK, CANCEL or combined bits
        // throw.
        switch (statusSeverity) {
        case IStatus.ERROR:
            return IMessage.HIGH_SEVERITY;
        case IStatus.WARNING:
            return IMessage.NORMAL_SEVERITY;
        case IStatus.INFO:
            return IMessage.LOW_SEVERITY;
        default:
            throw new IllegalArgumentException("Invalid status severity: " + statusSeverity);
        }
    }

    /**
     * @see Message#setSeverity(int)
     */
    @Override
    public void setSeverity(int newSeverity) {
        _actualSeverity = newSeverity;
    }

    /**
     * Returns a string representation of this message.
     */
    @Override
    public String toString() {
        return getText();
    }

    /** The actual text of the message */
    private String _text;

    /** The ProblemCatalogueIndex of the message */
    private ProblemCatalogueIndex _index;

    /** The actual severity of the message */
    private Integer _actualSeverity;

}
