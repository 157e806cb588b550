/*
 * Exposes the generation run as an LTK refactoring by handing the GenerationRefactoringProcessor
 * to ProcessorBasedRefactoring, which delegates condition checks, change creation and participant
 * loading to it.
 */
package oracle.eclipse.tools.common.services.appgen.refactoring;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

/**
 * The refactoring for generation.
 * 
 */
public class GenerationRefactoring extends ProcessorBasedRefactoring
{
    /**
     * Constructor.
     * 
     * @param processor Processor
     */
    public GenerationRefactoring( GenerationRefactoringProcessor processor )
    {
        super( processor );
    }
}
