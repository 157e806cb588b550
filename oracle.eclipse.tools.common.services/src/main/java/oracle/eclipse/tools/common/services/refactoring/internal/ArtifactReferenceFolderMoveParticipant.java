/*
 * Takes part in folder moves by finding references to the files inside a moved folder and having
 * them rewritten for the folder's new place. Each added folder is walked into a file list, every
 * file is mapped to its container under the destination, and one shared helper records the
 * references found; condition checks and change creation then use what that helper collected.
 */
package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ISharableParticipant;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;

/**
 * Computes change for references that refer to a folder. The change is to
 * update the reference so that it refers to the file at its new location.
 */
public class ArtifactReferenceFolderMoveParticipant extends MoveParticipant
		implements ISharableParticipant {
	/**
	 * As a sharable participant, further moved elements arrive through addElement; the list holds
	 * the files of the folder being added.
	 */
	private List<IFile> files = new ArrayList<IFile>();
	/**
	 * Built on the same list object as the files field, so visiting a folder fills that field; the
	 * files field must be initialized before this one.
	 */
	private ArtifactReferenceMoveHelper.FolderResourceProxyVisitor folderVisitor =
			new ArtifactReferenceMoveHelper.FolderResourceProxyVisitor(this.files);
	private final ArtifactReferenceMoveHelper artifactRefMoveHelper =
			new ArtifactReferenceMoveHelper();

	@Override
	protected boolean initialize(final Object element) {
		addElement(element, getArguments());
		// The participant joins the refactoring only when the helper found references to the moved
		// files.
		return this.artifactRefMoveHelper.hasReferencesToMovedArtifact();
	}

	@Override
	public String getName() {
		return Messages.ArtifactReferenceFolderMoveParticipant_name;
	}

	@Override
	public RefactoringStatus checkConditions(final IProgressMonitor pm,
			final CheckConditionsContext context) throws OperationCanceledException {
		return this.artifactRefMoveHelper.checkConditionsForMove(pm, context);
	}

	@Override
	public Change createChange(final IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		return this.artifactRefMoveHelper.createChangeForMove(pm, getProcessor());
	}

	public void addElement(final Object element, final RefactoringArguments arguments) {
		if (!(element instanceof IFolder)) {
			return;
		}

		// Cleared first so only this folder's files are mapped, not those of a folder added
		// earlier.
		this.files.clear();
		this.folderVisitor.visitFolder((IFolder) element);
		// The destination is cast to a container; a destination of any other type raises
		// ClassCastException.
		final IContainer container = (IContainer) getArguments().getDestination();
		// Passing true keeps the folder's own name in each file's relative path, so /p/a/b.txt
		// moved to /q ends up under /q/a.
		ArtifactReferenceFolderRenameParticipant.determineReferencesToMovedArtifacts(this.files, (IFolder) element,
				container, true, this.artifactRefMoveHelper);
	}

}
