package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;
import java.util.Set;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A read-only interface for an artifact object.
 *
 * <p>
 * An artifact is an abstraction of an artifact of target source type for which references and dependencies
 * may be discovered. It may or may not have a representation in the filesystem or it may be a single resource
 * or multiple resources in the filesystem.
 * </p>
 * <br>
 * There should be one singular instance for any one logical artifact as project through a file system
 * resource. For instance, a local variable i.e. tmpArtifact may be an instance of some subclass of IArtifact.
 * One should be able to get the location of that artifact in a filesystem. Also, should be able to use that 
 * location to create an instance of that artifact through the Artifact API/factory. Any instance of the latter
 * should be equal to the local instance of tmpArtifact.
 * 
 */
public interface IArtifact extends Serializable
{
	
	/**
	 * i.e. if The reference is missing or is an error return true.
	 * 
	 * @return
	 */
	boolean isMissing();
	
	/**
	 * References the full qualified location of this artifact.
	 */
	ResourceLocation getLocation();
	
	/**
	 *  @return The type of this artifact; should be same as the registration type through the extension point.
	 */
	String getType();
	
	/**
	 * Get the name of this artifact.
	 * 
	 * @return
	 */
	String getName();
	
	/**	
	 * @return The owner of this artifact. May return null if this artifact is representing a 
	 * root resource. 
	 */
	IArtifact getOwner();
	
	/**
	 * @return - the IProject this artifact is associated with. This field may be null if it can't 
	 * 		         be determined
	 */
	IProject getProject();
	
	/**
	 * Adds a reference to this artifact.
	 * 
	 * @param reference
	 */
	void addReference(IArtifactReference reference);
	
	/**
	 * Get the list of artifact references of this artifact.
	 * 
	 * @return
	 */
	Set<IArtifactReference> getReferences();
	
	/**
	 * Removes all references from this artifact that are of the type indicated and use the
	 * transaction context as necessary to make the changes notifiable.
	 * 
	 * @param type
	 * @param context
	 */
	void removeReferences( String type, ITransactionContext context );
	
	/**
	 * Removes all references from this artifact.
	 */
	void removeReferences();
	
	/**
	 * Get the set of affected IResource objects for this artifact.
	 * 
	 * @return
	 */
	IResource[] getAffectedResources();
}
