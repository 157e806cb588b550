/*
 * Carries one project's collection run: it holds the changed resources, gathers further dependent
 * resources, and passes artifact and reference changes to the dependency model under the given
 * transaction. Per-resource contexts made by createContextFor call back into this object, so all
 * of their model writes share the one transaction context. Type references first add their target
 * artifact to the model, and resetCollection strips one collector's references and, recursively,
 * its virtual child artifacts.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.collection.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IVirtualArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeReference;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.ArtifactException;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.CollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceReference;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CollectionContextImpl implements CollectionContext 
{
	private final IDependencyModel model;
	private final IProject project;
	/**
	 * Read-only view of the constructor's set; addDependentResource checks it to keep changed
	 * resources out of dependentResources.
	 */
	private final Set<IResource> allChangedResources;
	/**
	 * Extra resources that participants pull into the run; no element of allChangedResources gets
	 * in, because addDependentResource refuses those.
	 */
	private final Set<IResource> dependentResources = new HashSet<IResource>();

	final private ITransactionContext txContext;
	public CollectionContextImpl(IProject project, Set<IResource> allChangedResource, IDependencyModel model, ITransactionContext txContext)
	{
		this.model = model;
		this.project = project;
		// The set is wrapped before txContext is checked, so a null set throws
		// NullPointerException here before the transaction check runs.
		this.allChangedResources = Collections.unmodifiableSet(allChangedResource);
		// A null transaction is rejected up front because every model write in this class passes
		// txContext.
		if (txContext == null)
			throw new NullPointerException("transaction must not be null.");
		this.txContext = txContext;
	}
	
	@Override
	public Set<IResource> getChangedResources() 
	{
		return allChangedResources;
	}
	
	public boolean addDependentResource(IResource resource)
	{
		// Example: adding a file that is in the changed set gives false, adding a new file gives
		// true, and adding that same new file again gives false.
		return allChangedResources.contains(resource) ? false : dependentResources.add(resource);
	}
	
	public Set<IResource> getDependentResources()
	{
		// A new read-only view on each call, so callers see later additions but cannot add to the
		// set without the changed-set check.
		return Collections.unmodifiableSet(dependentResources);
	}
	
	@Override
	public IProject getProject() 
	{
		return project;
	}

	public IResourceCollectionContext createContextFor(IResource resource) 
	{
		// Each call builds a new context with its own empty property map, so properties are not
		// shared between two contexts made for the same resource.
		return new ResourceCollectionContext(this, resource);
	}

	@Override
	public void addArtifact(IArtifact artifact, String artifactCollectorID)
	{
		// artifactCollectorID is not passed on; the model receives only the artifact and the
		// transaction.
		this.model.addArtifact(artifact,this.txContext);
	}

	@Override
	public void addDocumentToResourceDependancy(IResource resourceDependedOn,
			ResourceLocation referenceLocation, byte refType, String artifactCollectorID) 
	{
		// The dependant side is the resource named by the reference location, not
		// resourceDependedOn; its resource artifact is created if absent, and the new reference
		// points from it to resourceDependedOn under the collector's ID.
		IResource dependantResource = referenceLocation.getResource();
		ResourceArtifact dependantResourceArtifact = this.ensureResourceArtifact(dependantResource);
		dependantResourceArtifact.addReference(new ResourceReference(dependantResourceArtifact,referenceLocation, resourceDependedOn, artifactCollectorID));
        // With this trace flag on, each dependency found also becomes a low-priority problem
        // marker at the reference location, and it is logged as well when the trace log flag is
        // set.
        if (TraceOptions.MARKERS_DOCUMENT_TO_RESOURCE_REF) 
        {
            String message = String.format("Dependency found on document: %s", resourceDependedOn.getFullPath());
            referenceLocation.createProblemMarker(message, IMarker.PRIORITY_LOW);
            if (TraceOptions.APPXRAY_TRACE)
            {
                TraceOptions.log(message);
            }
        }
		
	}

	@Override
	public void addReferencedArtifact(IArtifact referantArtifact,
			IArtifactReference ref, boolean validateOnContentChange,
			byte refType) 
	{
		// validateOnContentChange and refType are not used here; the reference is stored on the
		// referring artifact alone.
		referantArtifact.addReference(ref);
	}

	@Override
	public void addReferencedResource(IArtifact referantArtifact,
			IResource referredToResource, boolean validateOnContentChange,
			ResourceLocation referenceLocation, byte refType, String artifactCollectorID) 
	{
		ResourceReference resourceReference = new ResourceReference( referantArtifact, referenceLocation, referredToResource, artifactCollectorID);
		// Routing through addReferencedArtifact means resource references are stored the same way
		// as any other reference.
		this.addReferencedArtifact(referantArtifact, resourceReference, validateOnContentChange, refType);		
        if (TraceOptions.MARKERS_RESOURCE_REF) 
        {
             String message = String.format("Reference to resource found: %s", referredToResource.getFullPath());
             referenceLocation.createProblemMarker(message, IMarker.PRIORITY_LOW); 
             if (TraceOptions.APPXRAY_TRACE)
             {
                TraceOptions.log(message + ", from "+referenceLocation.toString()); //$NON-NLS-1$
             }
        }
	}

	@Override
	public void addTypeReference(IArtifact referantArtifact,
			IProject typeProject, String typeName,
			ResourceLocation referenceLocation, boolean addSuperDataTypes, String artifactCollectorID)
	{
		// A null referring artifact makes the call do nothing, with no error.
		if(referantArtifact != null)
		{
			TypeReference ref = new TypeReference(referantArtifact, typeProject, typeName,referenceLocation, artifactCollectorID);
			// The target artifact is added to the model first, so it exists in the model by the
			// time the reference to it is attached.
			this.addArtifact(ref.getTargetArtifact(),artifactCollectorID);
			referantArtifact.addReference(ref);
		}
	}
	
	@Override
	public ResourceArtifact ensureResourceArtifact(IResource resource)
	{
		return model.ensureResourceArtifact(resource, txContext);
	}
	
	/******************************************************************************************/
	/** Unimplemented methods                                                                 */
	/******************************************************************************************/
	
	@Override
	public IArtifact findArtifact(Integer ownerId, String type, String name)
			throws ArtifactException 
	{
		return null;
	}

	@Override
	public Collection<IArtifact> findArtifactsByTypes(
			Collection<String> artifactTypes) throws ArtifactException 
	{
		return null;
	}

	@Override
	public Collection<? extends IArtifact> getArtifactReferences(IArtifact artifact) 
	{
		return null;
	}

	@Override
	public Set<Integer> getArtifactReferencesByID(Integer artifactId) 
	{
		return null;
	}

	@Override
	public Set<IArtifact> getChildren(IArtifact parent, String artifactType) 
	{
		return null;
	}

	@Override
	public Set<Integer> getReferringArtifactIDsByID(Integer artifactId,
			boolean forValidationOnly)
	{
		return null;
	}

	@Override
	public Set<Integer> getReferringArtifacts(IArtifact artifact,
			boolean forValidationOnly)
	{
		return null;
	}
	  
	@Override
	public Collection<? extends IArtifact> getReferringArtifactsByID(Integer artifactId,
			boolean forValidationOnly)
	{
		return null;
	}
	

	@Override
	public boolean hasIncludeDependants(ResourceArtifact fileArtifact) 
	{
		return false;
	}

	@Override
	public IArtifact loadArtifact(Integer id) throws ArtifactException
	{
		return null;
	}

	@Override
	public void updateArtifact(IArtifact artifact) throws ArtifactException
	{
	}

	@Override
	public void updateCollectionDate(ResourceArtifact fileArtifact)
	{
	}

	@Override
	public void updateCollectionDate(IResource resource) 
	{
	}

	@Override
	public void resetCollection(IArtifact artifact, String artifactCollectorID) 
	{
		// The artifact's own references for this collector are removed before its children are
		// examined.
		artifact.removeReferences(artifactCollectorID, this.txContext);
		
	    Set<IArtifact> children = this.model.queryArtifactsByOwner(artifact);
	    for (IArtifact child : children)
	    {
	         // Only virtual children owned by this collector are touched; other children keep both
	         // their place and their references.
	         if (child instanceof IVirtualArtifact && artifactCollectorID.equals(((IVirtualArtifact)child).getCollectorID()))
	         {
	            // Depth first: the child is reset before it is removed, so its own descendants for
	            // this collector are cleared before it goes.
	            resetCollection(child, artifactCollectorID);
	            this.model.removeArtifact(child, txContext);
	         }
	     }
	}

	@Override
	public void resetCollection(IArtifact artifact,
			String artifactCollectorID, IResource onlyForThisResource) 
	{
		artifact.removeReferences(artifactCollectorID, this.txContext);
		
	   	Set<IArtifact> children = this.model.queryArtifactsByOwner(artifact);
	   	for (IArtifact child : children)
	    {
	         // Same walk as the two-argument form, except that a child must also sit in
	         // onlyForThisResource; the references on the starting artifact are removed whatever
	         // resource they belong to.
	         if (child instanceof IVirtualArtifact 
	        	 && artifactCollectorID.equals(((IVirtualArtifact)child).getCollectorID())
	        	 && onlyForThisResource.equals(((IVirtualArtifact)child).getLocation().getResource())) 
	         {
	            resetCollection(child, artifactCollectorID, onlyForThisResource);
	            this.model.removeArtifact(child, txContext);
	         }
	     }		
	}

	@Override
	public void removeReferences(ResourceArtifact artifact,
			String artifactCollectorID) 
	{
		artifact.removeReferences(artifactCollectorID, this.txContext);
	}

	@Override
	public void removeArtifact(IArtifact next)
	{
		this.model.removeArtifact(next, txContext);
	}
}
