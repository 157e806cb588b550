package oracle.eclipse.tools.common.services.dependency.model;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDependencyModel {
    
    /**
     * get ResourceArtifact for the specified resource. If the current model does not have the artifact for 
     * specified resource, create it. 
     * 
     * @param resource
     * @return the resource artifact for the resource
     */
    ResourceArtifact ensureResourceArtifact(IResource resource);
    
    /**
     * Same as the single-argument form, but the work runs within the given transaction context.
     */
    ResourceArtifact ensureResourceArtifact(IResource resource, ITransactionContext context);
    
    void addArtifact(IArtifact artifact, ITransactionContext context);
    
    void addResourceArtifact(ResourceArtifact artifact);
    
    void addTypeArtifact(TypeArtifact artifact);

    void removeArtifact(IArtifact artifact, ITransactionContext context);
    
    /**
     * Get the artifact with the specified owner, name and type.
     * @param owner the owning artifact
     * @param name the artifact name
     * @param type the artifact type
     * @return the matching artifact
     */
    IArtifact queryArtifactsByOwnerNameAndType(IArtifact owner, String name, String type);
    
    /**
     * Get artifacts owned by the specified artifact.
     * @param owner the artifact as a key
     * @return set of artifacts
     */
    Set<IArtifact> queryArtifactsByOwner(IArtifact owner);
    
    /**
     * Get references to the specified referred artifact.
     * @param artifact the artifact as a key
     * @return set of artifact references
     */
    Set<IArtifactReference> queryArtifactsByReferredArtifact(IArtifact artifact);
    
    /**
     * Get artifacts by type name
     * @param artifactTypeNames
     * @param project
     * @return set of all artifacts in specified project based on specified artifact types
     */
    Set<IArtifact> queryArtifactsByTypes(Set<String> artifactTypeNames, IProject project);
    
    /**
     * Get artifact for file path.
     * @param filePath
     * @return the resource artifact for the path
     */
    ResourceArtifact queryArtifactByPath(IPath filePath);
    
    /**
     * Drops model state for a project that is closing, within the given transaction.
     */
    void projectClosed(IProject project, ITransactionContext context);
    
    /**
     * Drops the artifacts tied to a removed resource, within the given transaction.
     */
    void resourceRemoved(IResource resource, ITransactionContext context);
    
    void addListener(IDependencyModelListener listener);
    
    void removeListener(IDependencyModelListener listener);
    
    /**
     * Delivers the event to every registered listener.
     */
    void updateListeners(DependencyModelEvent event);

    /**
     * clear meta data in memory for all projects.
     */
    void clear(IProgressMonitor monitor, ITransactionContext context);
    
    /**
     * clear meta data in memory for the specified project.
     */
    void clear(IProject project, IProgressMonitor monitor, ITransactionContext context);
    
   /**
    * Stores the dependency model for the project on disk
    * @param project the project
    * @param saveNumber the save number to store under
    * @param prevSaveNumber the save number of the previous save
    */
    IStatus store(IProject project, int saveNumber, int prevSaveNumber);

    /**
     * Load the dependency model for the specified project from disk.
     * @param project the project
     * @param saveNumber the save number to load
     */
    IStatus load(IProject project, int saveNumber);
}
