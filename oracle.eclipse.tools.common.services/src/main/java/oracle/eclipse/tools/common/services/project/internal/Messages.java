/*
 * Holds this package's localized strings; NLS.initializeMessages fills each public static field at
 * class load from the messages bundle, matching the key of the same name.
 */
package oracle.eclipse.tools.common.services.project.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String BUNDLE_NAME = "oracle.eclipse.tools.common.services.project.internal.messages"; //$NON-NLS-1$
  
  public static String DefaultFileChangeReporter_0;
  public static String ProjectSharedEventManager_ProjectSharedEventUpdate;
  public static String ProjectSharedEventManager_Results;
  
  static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages()
  {
  }
}
