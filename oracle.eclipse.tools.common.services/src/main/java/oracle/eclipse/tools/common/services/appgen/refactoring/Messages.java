/*
 * Holds the localized strings of the generation refactoring. The static block has NLS fill each
 * public static String field from the messages bundle, matching field name to key, and the private
 * constructor prevents instances.
 */
package oracle.eclipse.tools.common.services.appgen.refactoring;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class
 *
 */
public class Messages extends NLS 
{
    private static final String BUNDLE_NAME = 
        "oracle.eclipse.tools.common.services.appgen.refactoring.messages"; //$NON-NLS-1$

    public static String GenerationRefactoring_name;
    public static String GenerationRefactoring_creating_changes;
    
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Constructor
     * 
     */
    private Messages()
    {
        //NOP
    }
}
