/*
 * Loads AbstractProblemFactory instances from the problemFactory attribute of the delegate
 * elements in the validationDelegate extension point. NO_SORT keeps the order in which the
 * registry returns them.
 */
package oracle.eclipse.tools.common.services.confvalidation;

import oracle.eclipse.tools.common.services.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.jsf.common.internal.pde.AbstractSimpleClassExtensionRegistryReader;

public class ProblemFactoryExtensionLoader
extends AbstractSimpleClassExtensionRegistryReader<AbstractProblemFactory> {
    protected ProblemFactoryExtensionLoader()
    {
        super("oracle.eclipse.tools.common.services",
                "validationDelegate",
                "delegate",
                "problemFactory", NO_SORT);
    }
    
    @Override
    protected void handleLoadFailure(final CoreException ce) {
        // Load failures are written to the plugin log at ERROR level and are not rethrown.
        Activator.getDefault().getLog().log(
                new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services",
                                "Loading tag registry factory provider extension points",
                                ce));
    }
}
