/*
 * Base class for IMatcher implementations that leaves matches to subclasses.
 */
package oracle.eclipse.tools.common.services.util;

public abstract class AbstractMatcher<T> implements IMatcher<T>
{
    public abstract boolean matches(T testMe);
}
