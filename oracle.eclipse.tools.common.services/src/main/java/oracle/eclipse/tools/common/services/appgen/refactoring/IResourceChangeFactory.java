package oracle.eclipse.tools.common.services.appgen.refactoring;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;

/**
 * This interface should be used to create new resources so they can be added to the changes of the refactoring.
 */
public interface IResourceChangeFactory
{
    /**
     * The returned change must be addable to a CompositeChange; charset may be null, as the
     * processor passes.
     */
    public ResourceChange getCreateTextFileChange( IFile file, String contents, String charset, String typeId );
}
