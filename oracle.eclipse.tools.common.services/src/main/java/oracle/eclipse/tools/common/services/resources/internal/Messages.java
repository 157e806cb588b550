/*
 * Holds localized strings for the job names and run status. The static block fills each public
 * static String field from the messages bundle entry whose key matches the field name.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
   private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.resources.internal.messages"; //$NON-NLS-1$
   public static String QueueManagerJob_jobName;
   public static String QueueManagerJob_progressGroupName;
   public static String CommandSetJob_jobName;
   public static String CommandSetJob_runStatus;

   static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   /**
    * The constructor is private, so the class is used only through its static fields.
    */
   private Messages() {
   }
}
