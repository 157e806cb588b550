package oracle.eclipse.tools.common.services.dependency.artifact;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.ArtifactException;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModelListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Main controller for functionality dealing with IArtifact and IArtifactReference dependency
 * models.
 * 
 * i.e. Getting roots, or children of an artifact, getting categories the project supports.
 * 
 */
public interface ArtifactController
{
	/**
	 * Get all the filters that are enabled for the project.
	 * 
	 * @param project
	 * @return
	 */
	Set<ArtifactTypeFilter> getFilters( final IProject project );
	
	/**
	 * Get the root artifacts of the artifact. The root is the top most artifact that includes
	 * the given artifact.
	 * 
	 * @param artifact
	 * @return
	 * @throws ArtifactException
	 */
	IArtifact[] getRoots( IArtifact artifact ) throws ArtifactException;
	
	/**
	 * Get the root artifacts of the artifact. The root is the top most artifact that includes
	 * the given artifact.
	 * 
	 * @param artifact
	 * @return
	 * @throws ArtifactException
	 */
	ResourceArtifact[] getRoots( ResourceArtifact artifact ) throws ArtifactException;
	
	/**
	 * Determine if the resource provided is a root source folder.
	 * 
	 * @param resource
	 * @return
	 */
	boolean isRootSrcFolder( IResource resource );
	
	/**
	 * Determine if the file provided is a root artifact's file.
	 * @param res
	 * @return
	 */
	boolean isSourceFile( ResourceArtifact res ); 
	
	/**
	 * Determine if the file provided is a root artifact's file.
	 * @param file
	 * @return
	 */
	boolean isSourceFile( IFile file );

	/**
	 * Get direct children of the given artifact.
	 * 
	 * @param artifact
	 * @return
	 */
	Set<IArtifact> getArtifactChildren( IArtifact artifact );
	
	/**
	 * Get the artifacts that reference the given artifact.
	 * 
	 * @param artifact
	 * @return
	 */
	Set<IArtifactReference> getArtifactReferers( IArtifact artifact );
	
	/**
	 * Get all the categories that are enabled for the given project.
	 * 
	 * @param project
	 * @return
	 */
	Set<IArtifactCategory> getAllCategories( IProject project );
	
	/**
	 * Get all the artifacts that are represented by the given category in the provided
	 * project.
	 * 
	 * @param category
	 * @param project
	 * @return
	 */
	Set<IArtifact> getAllArtifactsInCategory( IArtifactCategory category, IProject project );
	
	/**
	 * Get the category for the provided artifact.
	 * 
	 * @param artifact
	 * @return
	 */
	IArtifactCategory getCategoryFor( IArtifact artifact );
	
	/**
	 * Get the child categories of the given artifact.
	 * 
	 * @param artifact
	 * @return
	 */
	Set<IArtifactCategory> getChildCategories( IArtifact artifact );
	
	/**
	 * Add a dependency model listener.
	 * 
	 * @param listener
	 */
	public void addListener( final IDependencyModelListener listener );
	
	/**
	 * Remove a dependency model listener.
	 * 
	 * @param listener
	 */
	public void removeListener( final IDependencyModelListener listener );
	
}
