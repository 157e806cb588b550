package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.List;

import oracle.eclipse.tools.common.services.appgen.compare.IDiffChange;

import org.eclipse.core.resources.IFile;

/**
 * A generated change pairs a target file with the content generated for it.
 * The change may contain IDiffChanges describing the differences between
 * the target file and the newly generated content.
 *
 */
public interface IGeneratedChange{
	
	/**
	 * Retrieves the target file 
	 *
	 * @return the target file.
	 */
	public IFile getFile();
	
	/**
	 * Retrieves the final generated content
	 *
	 * @return the final generated content.
	 */
	public String getContent();
	
	/**
	 * Whether this change is for a target file that does not exist yet.
	 *
	 * @return true if the change is for a new resource.
	 */
	public boolean forNewResource();
	
	/**
	 * Whether this change contains differences.
	 * 
	 * @return true if there are diffs.
	 */
	public boolean hasDiffs();
	
	/**
	 * Retrieves a list of implementation specific {@link IDiffChange} objects.
	 * The format and type of the diff changes are provider specific and not intended to be consumed by the appgen client.
	 *
	 * @return List of IDiffChange instances.
	 */
	public List<IDiffChange> getChanges();

}
