package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * Serializable, so references that hold a locator can be serialized together with it.
 */
public interface IArtifactLocator extends Serializable
{
	/**
	 * Locates the artifact this reference refers to.
	 * 
	 * @return The artifact being referred to by this reference.
	 */
	IArtifact locateArtifact();
}
