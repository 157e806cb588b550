/*
 * Per-technology counterpart of IDiscoveryStore; DiscoveryStore calls it for each technology
 * extension that offers this service.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.app.services.IAppService;

import org.eclipse.core.runtime.IStatus;

public interface ITechnologyDiscoveryStore extends IAppService {
  IStatus load (int saveNumber);
  IStatus store (int saveNumber, int prevSaveNumber);
}
