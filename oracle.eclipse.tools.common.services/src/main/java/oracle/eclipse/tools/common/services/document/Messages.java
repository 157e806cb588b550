/*
 * Holds the localized message strings for the document manager. The static block fills each public
 * static field from the bundle named below by matching field names to keys.
 */
package oracle.eclipse.tools.common.services.document;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.document.messages"; //$NON-NLS-1$

    public static String        DocumentManager_ResourceChangeListenerFailure;
    public static String        DocumentManager_CreateDocClassError;
    public static String        DocumentManager_LocateDocClassError;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
