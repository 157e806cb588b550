/*
 * Declares no members, so implementers take on no methods.
 */
package oracle.eclipse.tools.common.services.project.technology.services;

public interface ITechnologyExtensionService {
}
