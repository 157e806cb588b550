/*
 * Holds user-visible message texts for code generation, merging and comparison failures. When the
 * class loads, NLS fills each public static String field from the messages properties bundle by
 * matching the field name to a key.
 */
package oracle.eclipse.tools.common.services.appgen;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.appgen.messages"; //$NON-NLS-1$

    public static String GenerateContent_fatal_error;

    public static String TemplateProcessor_process_failed;

    public static String Merging_fatal_error;

    public static String Merging_process_failed;

    public static String Merging_process_failed_null_file;

    public static String CouldNotFindBundleResource;

    public static String JavaFileMerge_merge_failed;

    public static String CompareContent_failed;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
