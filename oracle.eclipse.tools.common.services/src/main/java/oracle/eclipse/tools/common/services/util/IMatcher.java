/*
 * Predicate over one object, used alone or combined by composite matchers.
 */
package oracle.eclipse.tools.common.services.util;

public interface IMatcher<T>
{
    boolean matches(T someObject);
}
