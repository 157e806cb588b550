/*
 * Holds the localized validation message texts; NLS loads the messages bundle into the public
 * static fields whose names match its keys.
 */
package oracle.eclipse.tools.common.services.dependency.validation;

import org.eclipse.osgi.util.NLS;

/**
 * Provides constants for message bundle.
 * 
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.dependency.validation.messages"; //$NON-NLS-1$

    public static String ArtifactValidator_missingResource;

    public static String ArtifactValidator_missingType;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
