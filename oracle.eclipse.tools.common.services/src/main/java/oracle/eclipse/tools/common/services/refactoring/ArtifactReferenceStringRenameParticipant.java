/*
 * Contributes text updates to an artifact rename: each place that refers to the renamed artifact
 * has the old name replaced with the new one. The refactoring framework calls initialize first,
 * which records both names and gathers the referers from the artifact controller. checkConditions
 * and createChange then both work on that gathered set, so they depend on initialize having run.
 * The participant joins the rename only when at least one referer exists.
 */
package oracle.eclipse.tools.common.services.refactoring;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactControllerFactory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class ArtifactReferenceStringRenameParticipant extends RenameParticipant {

    /**
     * Filled only in initialize; being a set, a referer reported twice is held once.
     */
    private Set<IArtifactReference> referenceToRenamedArtifact = new HashSet<>();

    private String oldText = null;
    private String newText = null;

    @Override
    protected boolean initialize(Object element) {
        if (element instanceof IArtifact) {
            newText = getArguments().getNewName();
            IArtifact artifactToRename = (IArtifact) element;
            // For a resource the Eclipse resource name, extension included (for example
            // "page.xhtml"), is the text searched for; other artifacts use their own name.
            if (element instanceof IResource) {
                oldText = ((IResource) element).getName();
            } else {
                oldText = artifactToRename.getName();
            }
            ArtifactController controller = ArtifactControllerFactory
                    .getController();

            referenceToRenamedArtifact.addAll(controller
                    .getArtifactReferers(artifactToRename));

            // Returning false keeps this participant out of the refactoring when nothing refers to
            // the artifact.
            if (referenceToRenamedArtifact.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return Messages.ArtifactReferenceStringRenameParticipant_name;
    }

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm,
            CheckConditionsContext context) throws OperationCanceledException {
        return RefactoringUtil.checkFileConditions(referenceToRenamedArtifact, context);
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException {
        CompositeChange change = new CompositeChange(Messages.ArtifactReferenceStringRenameParticipant_change);
        RefactoringUtil.createChangesForArtifactReferences(getProcessor(), change,
                referenceToRenamedArtifact, oldText, newText, new HashMap<>());
        // An empty composite means no reference text matched, so null is returned to add no
        // change.
        if (change.getChildren().length > 0) {
            return change;
        }
        return null;
    }

}
