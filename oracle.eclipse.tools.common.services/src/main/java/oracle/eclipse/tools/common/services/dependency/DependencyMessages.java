/*
 * Holds localized message strings for dependency collection jobs and model management. The static
 * block has NLS bind each public static String field to the entry with the same key in the
 * resource bundle named after this class, so the fields are filled before first use.
 */
package oracle.eclipse.tools.common.services.dependency;

import org.eclipse.osgi.util.NLS;

public class DependencyMessages extends NLS {
	
	public static String DependencyModelManager_refresh;
	public static String DependencyModelManager_cantMonitorTechnologies;
	public static String initialCollectionJobName;
	public static String intilaiCollectionJobCompleted;
	
	public static String modelCreationFailed;
	
	public static String projectCollectionJobName;
	public static String projectCollectionJobCompleted;
	public static String projectCollectionJobFailed;
	
	public static String resourceCollectionJobName;
	public static String resourceCollectionEndJobName;
	public static String resourceCollectionJobCompleted;

	public static String unknownRange;
	public static String unknownResource;
	public static String projectCollectionEmptyJob;
	


	static {
		NLS.initializeMessages(DependencyMessages.class.getName(), DependencyMessages.class);	
	}
}
