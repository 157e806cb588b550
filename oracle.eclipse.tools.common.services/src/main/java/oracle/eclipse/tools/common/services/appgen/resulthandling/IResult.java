package oracle.eclipse.tools.common.services.appgen.resulthandling;

import oracle.eclipse.tools.common.services.appgen.generators.IGenerationContext;

/**
 * IResult
 * 
 * Representation of a result from a generation as raw text following with a context
 * 
 */
public interface IResult
{
    /**
     * Returns the raw result
     * 
     * @return String
     */
    public String getContent();

    /**
     * The context generated with the result
     * 
     * @return IGenerationContext
     */
    public IGenerationContext getContext();
}
