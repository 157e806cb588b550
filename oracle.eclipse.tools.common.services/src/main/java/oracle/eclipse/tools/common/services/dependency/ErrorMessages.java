/*
 * Error message strings for dependency model and collection failures, loaded by NLS into these
 * fields from the bundle named after this class.
 */
package oracle.eclipse.tools.common.services.dependency;

import org.eclipse.osgi.util.NLS;

public class ErrorMessages extends NLS {
	public static String modelCreationFailed;

	public static String projectCollectionJobFailed;

	public static String resourceDeltaCollectionFailed;

	public static String nullDocument;

	public static String nullModel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(ErrorMessages.class.getName(), ErrorMessages.class);
	}
}
