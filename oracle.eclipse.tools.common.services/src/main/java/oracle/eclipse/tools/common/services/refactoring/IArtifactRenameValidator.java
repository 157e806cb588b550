/*
 * Checks a proposed new name for an artifact and reports any problems through the returned
 * refactoring status.
 */
package oracle.eclipse.tools.common.services.refactoring;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public interface IArtifactRenameValidator {
    RefactoringStatus validateArtifactRename (IArtifact artifact, String newName);
}
