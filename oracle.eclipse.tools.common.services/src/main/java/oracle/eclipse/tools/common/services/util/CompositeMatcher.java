/*
 * Holds the matchers that subclasses combine; the caller's list is kept by reference, not copied.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.List;

public abstract class CompositeMatcher<T> implements IMatcher<T>
{
    protected final List<? extends IMatcher<T>> _matchers;

    public CompositeMatcher(final List<? extends IMatcher<T>> composeThese)
    {
        _matchers = composeThese;
    }
}
