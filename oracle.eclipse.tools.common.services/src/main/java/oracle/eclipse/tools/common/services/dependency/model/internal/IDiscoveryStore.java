/*
 * Service contract for loading and saving a project's discovery data by save number;
 * DiscoveryStore implements it by delegating to per-technology stores.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.app.services.IAppService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public interface IDiscoveryStore extends IAppService {
  IStatus load (IProject project, int saveNumber);
  IStatus store (IProject project, int saveNumber, int prevSaveNumber);
}
