/*
 * Holds localized strings for this package; the static initializer fills each public static String
 * field from the messages bundle entry whose key matches the field name.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import org.eclipse.osgi.util.NLS;

public class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.dependency.model.internal.messages"; //$NON-NLS-1$

    public static String CollectionParticipantList_taskName;
    public static String DiscoveryParticipantList_taskName;
    public static String DependencyModel_clear;

    static {
        // initialize resource bundle
        NLS.initializeMessages (BUNDLE_NAME, Messages.class);
    }

    private Messages ()
    {
    }
}
