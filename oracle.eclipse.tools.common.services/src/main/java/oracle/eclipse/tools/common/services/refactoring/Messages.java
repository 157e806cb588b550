/*
 * Holds the localized refactoring strings; the static block fills each public String field from
 * the messages bundle whose key matches the field's name.
 */
package oracle.eclipse.tools.common.services.refactoring;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.refactoring.messages"; //$NON-NLS-1$

    public static String ArtifactReferenceStringRenameParticipant_change;
    public static String ArtifactReferenceStringRenameParticipant_name;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
