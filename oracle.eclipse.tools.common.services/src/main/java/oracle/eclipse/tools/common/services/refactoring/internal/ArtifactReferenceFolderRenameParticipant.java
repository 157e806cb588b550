/*
 * Takes part in folder renames, except Java package renames, by mapping each file in the folder to
 * its container under the renamed folder and letting a shared helper collect references to those
 * files. The participant joins only if references were found, and its checks and change come from
 * that helper's state. The static mapping routine also serves folder moves.
 */
package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenamePackageProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * Computes change for references that refer to a folder. The change is to
 * update the reference so that it refers to the file at its new location.
 */
public class ArtifactReferenceFolderRenameParticipant extends
		RenameParticipant {

	private final ArtifactReferenceMoveHelper artifactRefMoveHelper =
			new ArtifactReferenceMoveHelper();

	@Override
	protected boolean initialize(final Object element) {
		if (element instanceof IFolder) {
			// Renames driven by the JDT package rename processor are left out; the participant
			// declines them.
			if (getProcessor() instanceof RenamePackageProcessor) {
				return false;
			}
			final IFolder folder = (IFolder) element;
			final String newName = getArguments().getNewName();
			final List<IFile> files = new ArrayList<IFile>();
			final ArtifactReferenceMoveHelper.FolderResourceProxyVisitor folderVisitor =
					new ArtifactReferenceMoveHelper.FolderResourceProxyVisitor(files);
			folderVisitor.visitFolder(folder);
			// The renamed folder is a sibling under the same parent: /p/a renamed to x gives /p/x.
			final IContainer newContainer =
					folder.getParent().getFolder(new Path(newName));
			// Passing false makes paths relative to the folder itself, so the old folder name is
			// dropped in favour of the new container.
			determineReferencesToMovedArtifacts(files, folder, newContainer, false, this.artifactRefMoveHelper);
			return this.artifactRefMoveHelper.hasReferencesToMovedArtifact();
		}
		return false;
	}

	@Override
	public String getName() {
		return Messages.ArtifactReferenceFolderRenameParticipant_name;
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

	/**
	 * For each file, takes its path relative to the folder (rename) or to its parent (move) and
	 * resolves all but the last segment under newContainer. Rename /p/a to x: /p/a/b/c.txt gives
	 * b/c.txt, so /p/x/b; /p/a/c.txt has one segment and stays in /p/x. Move /p/a to /q: a/b/c.txt
	 * yields /q/a/b.
	 */
	static void determineReferencesToMovedArtifacts(final List<IFile> files, final IFolder folderToBeRenamed,
			final IContainer newContainer, final boolean move, final ArtifactReferenceMoveHelper artifactRefMoveHelper) {

		for (final IFile file : files) {
			final IPath relativePath = file.getFullPath().makeRelativeTo(move ? folderToBeRenamed.getParent().getFullPath()
					: folderToBeRenamed.getFullPath());
			IContainer newContainerForFile = newContainer;
			if (relativePath.segmentCount() > 1) {
				newContainerForFile =
						newContainer.getFolder(relativePath.removeLastSegments(1));
			}
			artifactRefMoveHelper.computeReferencesToMovedArtifact(file, newContainerForFile);
		}
	}

}
