package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.refactoring.IArtifactRenameValidator;

import org.eclipse.core.resources.IResource;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * 
 * Validates a new name for an artifact.
 * 
 * If the new name equals the old name, an error will be reported.
 * If there are artifacts of a particular type within the same project
 * with the same name, an error is reported.
 * 
 */
public abstract class AbstractArtifactRenameValidator implements
		IArtifactRenameValidator {
	
	/**
	 * The name comparison is case-sensitive. An identical name is fatal and stops validation
	 * before the model is queried.
	 */
	@Override
	public RefactoringStatus validateArtifactRename(IArtifact artifact, String newName) {
		RefactoringStatus status = new RefactoringStatus();
		if (artifact.getName().equals(newName)) {
			status.addFatalError(Messages.CommonArtifactRenameValidator_ProvideNewName);
			return status;
		}
		
		// Only whether the set is empty matters; it never holds more than the renamed artifact.
		final Set<IArtifact> resultSet = new HashSet<IArtifact>();
		
		// Without a location or resource, there is no project to search, so only the
		// identical-name check applies.
		if (artifact.getLocation() != null
				&& artifact.getLocation().getResource() != null) {
			IResource resource = artifact.getLocation().getResource();
			IDependencyModel model = DependencyModelManager
					.getInstance().getModel();
			final Set<String> types = getArtifactsTypeSet();
			Set<IArtifact> artifacts = model.queryArtifactsByTypes(types,
					resource.getProject());
			// The renamed artifact cannot match here, because its own name already differs from
			// newName.
			for (IArtifact candidate : artifacts) {
				if (candidate.getName().equals(newName)) {
					resultSet.add(artifact);
				}
			}
		}

		if (resultSet.size() > 0) {
			status.addFatalError(getErrorMessage());
		}
		
		return status;
	}

	protected abstract Set<String> getArtifactsTypeSet();

	protected abstract String getErrorMessage();
}
