/*
 * Matches when any composed matcher matches, stopping at the first true; an empty list never
 * matches.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.List;

public class InclusiveCompositeMatcher<T> extends CompositeMatcher<T>
{
    /**
     * Accepts only AbstractMatcher subclasses.
     */
    public InclusiveCompositeMatcher(final List<? extends AbstractMatcher<T>> composeThese)
    {
        super(composeThese);
    }
    
    @Override
    public boolean matches(T testMe)
    {
        for (IMatcher<T> matcher : _matchers)
        {
            if (matcher.matches(testMe))
            {
                return true;
            }
        }
        return false;
    }

}
