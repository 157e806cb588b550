/*
 * Plain IResult that returns the content and generation context given to its constructor. Both
 * fields are final and stored as passed, including null.
 */
package oracle.eclipse.tools.common.services.appgen.resulthandling;

import oracle.eclipse.tools.common.services.appgen.generators.IGenerationContext;

public class DefaultResult implements IResult
{
    private final String _content;
    private final IGenerationContext _context;

    public DefaultResult(String content, IGenerationContext context)
    {
        _content = content;
        _context = context;
    }

    @Override
    public String getContent()
    {
        return _content;
    }

    @Override
    public IGenerationContext getContext()
    {
        return _context;
    }
}
