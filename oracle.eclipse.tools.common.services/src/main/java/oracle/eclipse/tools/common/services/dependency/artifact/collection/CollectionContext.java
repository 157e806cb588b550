package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import java.util.Collection;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Project-wide view of one collection run, used by participants to read changed resources and to
 * add or remove artifacts and references in the dependency model.
 */
public interface CollectionContext {

	/**
	 * An unmodifiable set of the changed resources
	 * @return
	 */
	public Set<IResource> getChangedResources();

	/**
	 * The current project
	 * @return
	 */
	public IProject getProject();

	/**
	 * Not implemented. 
	 * @param artifactTypes
	 * @return
	 * @throws ArtifactException
	 */
	public Collection<IArtifact> findArtifactsByTypes(Collection<String> artifactTypes)
			throws ArtifactException;

	/**
	 * Not implemented. 
	 * @param id
	 * @return
	 * @throws ArtifactException
	 */
	public IArtifact loadArtifact(Integer id) throws ArtifactException;

	/**
	 * Ensure that a resource artifact exists for a resource
	 * @param resource
	 * @return
	 */
	public ResourceArtifact ensureResourceArtifact(IResource resource);

	/**
	 * Not implemented. 
	 * @param artifact
	 * @throws ArtifactException
	 */
	public void updateArtifact(IArtifact artifact) throws ArtifactException;

	/**
	 * Not implemented
	 * @param fileArtifact
	 */
	public void updateCollectionDate(ResourceArtifact fileArtifact);

	/**
	 * Not implemented
	 * @param artifact
	 * @return
	 */
	public Collection<? extends IArtifact> getArtifactReferences(
			IArtifact artifact);

	/**
	 * Not implemented
	 * @param artifactId
	 * @return
	 */
	public Set<Integer> getArtifactReferencesByID(Integer artifactId);

	/**
	 * Return the IDs of all artifacts for which references to artifact with artifactId exist, 
	 * only if the reference is an include reference 
	 * @param artifactId
	 * @param forValidationOnly
	 * @return
	 */		
	public Set<Integer> getReferringArtifactIDsByID(Integer artifactId, boolean forValidationOnly);
	
	/**
	 * Return all the artifacts which have references to artifact with artifactId, 
	 * 
	 * @param artifactId
	 * @param forValidationOnly
	 * @return
	 */	
	public Collection<? extends IArtifact> getReferringArtifactsByID(Integer artifactId, boolean forValidationOnly);
	
	
	/**
	 * Return the appropriate set of IDs for all artifacts for which references exist to artifact with artifactID, 
	 * for the purposes of validation. 
	 * @param artifact
	 * @param forValidationOnly
	 * @return the set of artifact IDs.  
	 */
	public Set<Integer> getReferringArtifacts(IArtifact artifact,
			boolean forValidationOnly);

	/**
	 * Whether the resource artifact has include dependants
	 * @param fileArtifact
	 * @return
	 */
	public boolean hasIncludeDependants(ResourceArtifact fileArtifact);

	/**
	 * Return an IArtifact for a resource
	 * @param ownerId
	 * @param type
	 * @param name
	 * @return
	 * @throws ArtifactException
	 */
	public IArtifact findArtifact(Integer ownerId, String type, String name)
			throws ArtifactException;


	/**
	 * Add an artifact to the model
	 * @param next
	 * @param artifactCollectorID
	 */
	public void addArtifact(IArtifact next, String artifactCollectorID);

	/**
	 * Add at type dependency to the model 
	 * @param referantArtifact
	 * @param typeProject
	 * @param typeName
	 * @param referenceLocation
	 * @param addSuperDataTypes
	 * @param artifactCollectorID
	 */
	public void addTypeReference(IArtifact referantArtifact, IProject typeProject, String typeName, ResourceLocation referenceLocation, boolean addSuperDataTypes, String artifactCollectorID);

	/**
	 * Add a referenced artifact which does not point to a resource
	 * @param referantArtifact
	 * @param ref
	 * @param validateOnContentChange
	 * @param refType
	 */
	public void addReferencedArtifact(IArtifact referantArtifact, IArtifactReference ref, boolean validateOnContentChange, byte refType);

	/**
	 * Add a referenced resource
	 * @param referantArtifact
	 * @param resource
	 * @param validateOnContentChange
	 * @param referenceLocation
	 * @param refType
	 * @param artifactCollectorID
	 */
	public void addReferencedResource(IArtifact referantArtifact, IResource resource, boolean validateOnContentChange, ResourceLocation referenceLocation, byte refType, String artifactCollectorID);

	/**
	 * Add a reference from an artifact to a resource
	 * @param resourceDependedOn
	 * @param referenceLocation
	 * @param refType
	 * @param artifactCollectorID
	 */
	public void addDocumentToResourceDependancy(IResource resourceDependedOn, ResourceLocation referenceLocation, byte refType, String artifactCollectorID);

	/**
	 * Get all the children of an artifact with artifactType
	 * @param parent
	 * @param artifactType
	 * @return
	 */
	public Set<IArtifact> getChildren(IArtifact parent, String artifactType);

	/**
	 * Do the equivalent of touch(2) on the resource, such that a validation 
	 * pass will include the resource.
	 * @param resource
	 */
	public void updateCollectionDate(IResource resource);

	/**
	 * Remove all children and references from an artifact 
	 * @param artifact
	 * @param artifactCollectorID
	 */
	public void resetCollection(IArtifact artifact, String artifactCollectorID);

	/**
	 * Remove all children and references that only affect one resource from an artifact
	 * @param artifact
	 * @param artifactCollectorID
	 * @param onlyForThisResource
	 */
	public void resetCollection(IArtifact artifact, String artifactCollectorID,
			IResource onlyForThisResource);

	/**
	 * Remove an artifact from the model
	 * @param next
	 */
	public void removeArtifact(IArtifact next);

	/**
	 * Remove all references from an artifact with a specified artifact type
	 * @param artifact
	 * @param artifactCollectorID
	 */
	public void removeReferences(ResourceArtifact artifact,
			String artifactCollectorID);

}
