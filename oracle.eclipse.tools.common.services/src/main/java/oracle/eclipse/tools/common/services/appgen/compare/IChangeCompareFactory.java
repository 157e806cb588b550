package oracle.eclipse.tools.common.services.appgen.compare;

import java.util.List;

import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;

import org.eclipse.core.resources.IFile;

/**
 * Interface for the Factory class that creates instances of Change classes.
 */
public interface IChangeCompareFactory {

    /**
     * Returns comparison results between file content and the new changed content
     * @param targetFile target file
     * @param content the changed content
     * @return a list of change objects
     * @throws GenerationException
     */
    public List<IDiffChange> createCompareChanges(IFile targetFile, String content) throws GenerationException;
}
