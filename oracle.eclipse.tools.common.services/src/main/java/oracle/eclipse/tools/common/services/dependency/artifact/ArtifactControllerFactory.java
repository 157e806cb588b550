/*
 * Hands out artifact controllers built over the dependency model held by the
 * DependencyModelManager singleton.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import oracle.eclipse.tools.common.services.dependency.artifact.internal.ArtifactControllerImpl;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;

public class ArtifactControllerFactory {
	public static final ArtifactController getController()
	{
		final DependencyModelManager modelMgr = DependencyModelManager.getInstance();
		// Every call creates a new controller, but each one is given the model that the singleton
		// manager returns.
		return new ArtifactControllerImpl( modelMgr.getModel() );
	}
}
