package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * Read-only interface for a reference location associated with an artifact.
 * 
 * <p>
 * A reference location is a resource location (see {@link ResourceLocation}),
 * a flag indicating whether that reference location is visible, and the artifact collector
 * id.
 * </p>
 * 
 */
public interface IArtifactReferenceLocation extends Serializable
{
	/**
	 * Returns the resource location.
	 * 
	 * @return The resource location.
	 */
	ResourceLocation getResourceLocation();
	
	/**
	 * Indicates whether the reference should be visible in UI.
	 * 
	 * @return <code>true</code> if the reference should be visible in UI; otherwise,
	 * <code>false</code>.
	 */
	boolean isVisible();

	/**
	 * Returns the id of the artifact collector.
	 * 
	 * @return The id of the artifact collector.
	 */
	String getArtifactCollectorID();
}
