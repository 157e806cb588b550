/*
 * Loads and saves a project's discovery data by passing each call to the ITechnologyDiscoveryStore
 * service of every project technology extension that provides one. Extensions without that service
 * are skipped. Both load and store stop at the first failing store, so later technologies are
 * neither loaded nor saved in that pass.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.AbstractAppService;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class DiscoveryStore extends AbstractAppService implements IDiscoveryStore {

    public DiscoveryStore(Project project) {
        super (project);
    }
    
    @Override
    public IStatus load(IProject project, int saveNumber) {
        // Collects each store's load status; MultiStatus takes the worst child severity, so one
        // non-OK child makes isOK false and ends the loop.
        MultiStatus ms = new MultiStatus ("oracle.eclipse.tools.common.services", Status.OK, "", null);
        for (ITechnologyExtension techExt : getProject().getTechnologyExtensions()) {
            ITechnologyDiscoveryStore tdStore = techExt.getAppService(ITechnologyDiscoveryStore.class);
            if (tdStore == null) {
                continue;
            }
            
            IStatus status = tdStore.load(saveNumber);
            ms.add (status);
            if (!ms.isOK()) {
                break;
            }
        }
        
        return ms;
    }

    @Override
    public IStatus store(IProject project, int saveNumber, int prevSaveNumber) {
        for (ITechnologyExtension techExt : getProject().getTechnologyExtensions()) {
            ITechnologyDiscoveryStore tdStore = techExt.getAppService(ITechnologyDiscoveryStore.class);
            if (tdStore == null) {
                continue;
            }
            
            // The first non-OK status is returned as is; OK_STATUS means every store that offers
            // the service succeeded.
            IStatus status = tdStore.store(saveNumber, prevSaveNumber);
            if (!status.isOK()) {
                return status;
            }
        }
        
        return Status.OK_STATUS;
    }

}
