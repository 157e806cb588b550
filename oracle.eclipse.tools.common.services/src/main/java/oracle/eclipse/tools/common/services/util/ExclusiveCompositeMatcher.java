package oracle.eclipse.tools.common.services.util;

import java.util.List;

public class ExclusiveCompositeMatcher<T> extends CompositeMatcher<T>
{
    public ExclusiveCompositeMatcher(final List<? extends IMatcher<T>> composeThese)
    {
        super(composeThese);
    }
    
    /*
     *  Will return true if and only if ALL matchers return true when invoked.
     */
    @Override
    public boolean matches(T testMe)
    {
        // All matchers must agree, and the loop stops at the first one that fails. An empty list
        // matches everything.
        for (IMatcher<T> matcher : _matchers)
        {
            if (!matcher.matches(testMe))
            {
                return false;
            }
        }
        return true;
    }

}
