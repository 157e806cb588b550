/*
 * Reads Eclipse platform debug options once, when the class is first loaded, into static boolean
 * flags that other code checks before writing trace output to standard out. Each option key is the
 * plug-in id joined with a path such as /appxray/locks. A missing option, or any value other than
 * the text true, yields false because Boolean.valueOf treats null and other text as false.
 * Sub-flags under /appxray and /appgen are read only when their parent option is true, so a child
 * set to true stays off while its parent is off.
 */
package oracle.eclipse.tools.common.services;

import org.eclipse.core.runtime.Platform;

public class TraceOptions {

    // Core Services
    public static final boolean APPXRAY_ENABLED = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services/appxray")).booleanValue();
    /**
     * Not final, so code may switch these flags at run time after the static block sets them; each
     * one starts false unless /appxray is on.
     */
    public static boolean APPXRAY_TRACE;
    public static boolean MARKERS_RESOURCE_REF;
    public static boolean MARKERS_DOCUMENT_TO_RESOURCE_REF;
    public static boolean APPXRAY_PERF;
    public static boolean APPXRAY_RESOURCE_CHANGES;
    public static boolean APPXRAY_CONTENT_TYPE;
    public static boolean APPXRAY_LOCKS;
    public static boolean APPXRAY_COMMANDSET;
    /**
     * Blank final, set in the static block, and read whether or not the /appxray option is on.
     */
    public static final boolean DOCUMENT_MANAGER;
    // ADF Code generation
    public static final boolean ADF_APPGEN_DEBUG_ENABLED;
    public static boolean TEMPLATE_PROCESSING;
    public static boolean MERGING;
    public static boolean COMPARE_RESULT_CONTENT;
    private static final String KEY_APPXRAY_ENABLED = "/appxray"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_TRACE = KEY_APPXRAY_ENABLED + "/trace"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_MARKERS = KEY_APPXRAY_ENABLED + "/markers"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_MARKERS_RES_REF = KEY_APPXRAY_MARKERS + "/resource-ref"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_MARKERS_DOC_TO_RES = KEY_APPXRAY_MARKERS + "/document-to-file-ref"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_PERF = KEY_APPXRAY_ENABLED + "/perf"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_RESOURCE_CHANGES = KEY_APPXRAY_ENABLED + "/resource-changes"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_CONTENT_TYPE = KEY_APPXRAY_ENABLED + "/content-type"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_LOCKS = KEY_APPXRAY_ENABLED + "/locks"; //$NON-NLS-1$
    private static final String KEY_APPXRAY_COMMANDSET = KEY_APPXRAY_ENABLED + "/commandSet"; //$NON-NLS-1$
    private static final String KEY_DOCUMENT_MANAGER = "/documentManager"; //$NON-NLS-1$
    // ADF Code generation DEBUG constants
    private static final String KEY_ADF_APPGEN_DEBUG = "/appgen"; //$NON-NLS-1$
    private static final String KEY_TEMPLATE_PROCESSING = KEY_ADF_APPGEN_DEBUG + "/templateprocessing"; //$NON-NLS-1$
    private static final String KEY_MERGING = KEY_ADF_APPGEN_DEBUG + "/merging"; //$NON-NLS-1$
    private static final String KEY_COMPARE_RESULT_CONTENT = KEY_ADF_APPGEN_DEBUG + "/comparecontent"; //$NON-NLS-1$
    /**
     * Prints a trace line to standard out, not to the platform log.
     */
    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Prints the message, the full stack trace and blank separator lines to standard out; t must
     * be non-null, since printStackTrace is called on it.
     */
    public static void log(String msg, Throwable t){
        System.out.printf("%s: Exception Trace:%n%n", msg); //$NON-NLS-1$
        t.printStackTrace(System.out);
        System.out.print("\n\n\n"); //$NON-NLS-1$
    }

    static {
        if (APPXRAY_ENABLED) {
            // Example: this reads the option oracle.eclipse.tools.common.services/appxray/trace,
            // which counts as true only if its value is the text true, ignoring case.
            APPXRAY_TRACE = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_TRACE)).booleanValue();
            MARKERS_RESOURCE_REF = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_MARKERS_RES_REF)).booleanValue();
            MARKERS_DOCUMENT_TO_RESOURCE_REF = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_MARKERS_DOC_TO_RES)).booleanValue();
            APPXRAY_PERF = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_PERF)).booleanValue();
            APPXRAY_RESOURCE_CHANGES = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_RESOURCE_CHANGES)).booleanValue();
            APPXRAY_CONTENT_TYPE = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_CONTENT_TYPE)).booleanValue();
            APPXRAY_LOCKS = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_LOCKS)).booleanValue();
            APPXRAY_COMMANDSET = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_APPXRAY_COMMANDSET)).booleanValue();
        } else {
            // Explicit assignments keep every sub-flag off when the parent is off, so no child
            // option is consulted.
            APPXRAY_TRACE = false;
            MARKERS_RESOURCE_REF = false;
            MARKERS_DOCUMENT_TO_RESOURCE_REF = false;
            APPXRAY_PERF = false;
            APPXRAY_RESOURCE_CHANGES = false;
            APPXRAY_CONTENT_TYPE = false;
            APPXRAY_LOCKS = false;
            APPXRAY_COMMANDSET = false;
        }

        DOCUMENT_MANAGER = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_DOCUMENT_MANAGER)).booleanValue();

        ADF_APPGEN_DEBUG_ENABLED = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_ADF_APPGEN_DEBUG)).booleanValue();
        if (ADF_APPGEN_DEBUG_ENABLED) {
            TEMPLATE_PROCESSING = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_TEMPLATE_PROCESSING)).booleanValue();
            MERGING = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_MERGING)).booleanValue();
            COMPARE_RESULT_CONTENT = Boolean.valueOf(Platform.getDebugOption("oracle.eclipse.tools.common.services" + KEY_COMPARE_RESULT_CONTENT)).booleanValue();
        } else {
            TEMPLATE_PROCESSING = false;
            MERGING = false;
            COMPARE_RESULT_CONTENT = false;
        }
    }

    /**
     * Private, so this holder of static flags is never instantiated.
     */
    private TraceOptions() {
        super();
    }
}
