package oracle.eclipse.tools.common.services.dependency.artifact;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A grouping entity that represents how a group of artifact's are related. The 
 * categories should lay out how they are related to each other.
 * 
 */
public interface IArtifactCategory 
{
	/**
	 * Chooses which parent accessor is valid: getParentCategory for CATEGORY,
	 * getParentArtifactType for ARTIFACT.
	 */
	public enum PARENT_TYPE {
		/**The parent is a category. */
		CATEGORY,
		/**The parent is an artifact. */
		ARTIFACT
	};
	
	/**
	 * Get the identifier for this category. Should be a unique value.
	 * 
	 * @return
	 */
	String getCategoryId();
	
	/**
	 * A category's parent can be described by either another category or an artifact. If this
	 * category's parent is of the {@link PARENT_TYPE} of {@link PARENT_TYPE#CATEGORY} then this
	 * returns the parent category.
	 * 
	 * @return
	 * @throws IllegalStateException
	 */
	IArtifactCategory getParentCategory() throws IllegalStateException;
	
	/**
	 * A category's parent can be described by either another category or an artifact. If this
	 * category's parent is of the {@link PARENT_TYPE} of {@link PARENT_TYPE#ARTIFACT} then the
	 * parent of this category is of this artifact type.
	 * 
	 * @return
	 * @throws IllegalStateException
	 */
	String getParentArtifactType() throws IllegalStateException;
	
	/**
	 * Gets the parent type of this category - either a PARENT_TYPE.CATEGORY or an
	 * PARENT_TYPE.ARTIFACT.
	 * 
	 * @return
	 */
	PARENT_TYPE getParentType();
	
	/**
	 * Get the categories that share this category as a parent.
	 * 
	 * @return
	 */
	Set<IArtifactCategory> getChildCategories();
	
	/**
	 * Get the artifact types included within this artifact category.
	 * 
	 * @return
	 */
	Set<String> getIncludedTypes();
	
	/**
	 * Determines if this category is enabled for a project.
	 * 
	 * @param project
	 * @return
	 * @throws CoreException
	 */
	boolean isEnabledFor( IProject project ) throws CoreException;
}
