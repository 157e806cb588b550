package oracle.eclipse.tools.common.services.dependency.artifact;

/**
 * Marker interface for a reference type supported by a plug-in.
 * 
 */
public interface IArtifactReferenceType {

}
