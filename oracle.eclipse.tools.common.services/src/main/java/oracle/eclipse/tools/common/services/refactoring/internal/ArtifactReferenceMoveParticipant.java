/*
 * Takes part in move refactorings by handing each phase to one ArtifactReferenceMoveHelper:
 * initialize collects the references to the moved element for its destination, checkConditions
 * checks the referencing files, and createChange turns the collected old and new text into edits.
 * The helper keeps its state between these calls, so initialize has to run before the other two.
 */
package oracle.eclipse.tools.common.services.refactoring.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;

public class ArtifactReferenceMoveParticipant extends MoveParticipant {
    private ArtifactReferenceMoveHelper artifactRefMoveHelper = new ArtifactReferenceMoveHelper();


    @Override
    protected boolean initialize(Object element) {
      Object destination = getArguments().getDestination();
      // A false result leaves this participant out of the move when nothing refers to the element.
      return artifactRefMoveHelper.computeReferencesToMovedArtifact(element, destination);
    }

    @Override
    public String getName() {
        return Messages.ArtifactReferenceMoveParticipant_name;
    }

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
            throws OperationCanceledException {
      return artifactRefMoveHelper.checkConditionsForMove(pm, context);
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
      return artifactRefMoveHelper.createChangeForMove(pm, getProcessor());
    }
}
