package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * An extension on an IArtifact that defines a virtual artifact that represents some
 * specific portion of a local artifact (e.g., a sub element within the source artifact,
 * a portion of its content).
 * 
 */
public interface IVirtualArtifact extends IArtifact, Serializable {
	
	/**
	 * @return the source identifier associated with the virtual artifact
	 * 		          (i.e., identifies the source collector who contributed the artifact)
	 */
	String getCollectorID();
	
	/**
	 * @return the boundaries of this virtual artifact within the original location's (i.e.,
	 * resource's) content
	 */
	ResourceLocation getBoundedLocation();
}
