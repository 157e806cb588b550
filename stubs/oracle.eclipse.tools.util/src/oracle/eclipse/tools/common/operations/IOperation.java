/* Stand-in for the maker's operations plug-in (oracle.eclipse.tools.common.operations), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.operations;

/**
 * An operation; used by this project only as a type.
 */
public interface IOperation
{
}
