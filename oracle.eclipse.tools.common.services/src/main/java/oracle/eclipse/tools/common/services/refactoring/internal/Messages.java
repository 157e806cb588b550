package oracle.eclipse.tools.common.services.refactoring.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Fields are filled from the messages bundle when the class loads; the field names must match the
 * bundle keys.
 */
public class Messages extends NLS {
    /**
     * Names the properties bundle that NLS reads when the class loads; renaming or moving that
     * bundle needs this string changed with it.
     */
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.refactoring.internal.messages"; //$NON-NLS-1$

    public static String ArtifactReferenceFolderMoveParticipant_name;
    public static String ArtifactReferenceFolderRenameParticipant_name;
    public static String ArtifactReferenceMoveParticipant_name;
    public static String ArtifactReferenceMoveParticipant_operation;
    public static String ArtifactReferencePackageRenameParticipant_name;
    public static String ArtifactReferenceRenameParticipant_name;
    public static String ArtifactReferenceRenameParticipant_operation;
    public static String CommonArtifactRenameValidator_ProvideNewName;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated; the messages live only in the static fields.
     */
    private Messages() {
    }
}
