/*
 * Takes part in renames of any element that adapts to an IArtifact: initialize works out the old
 * and new text and gathers every reference to the artifact from the artifact controller,
 * checkConditions checks the referencing files, and createChange replaces oldText with newText in
 * them through RefactoringUtil. The participant joins only when at least one reference exists.
 */
package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactControllerFactory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.refactoring.RefactoringUtil;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IType;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * RenameRefactoringParticipant for changing references to an artifact.
 */
public class ArtifactReferenceRenameParticipant extends RenameParticipant {

  /**
   * Filled by initialize; whether it is empty decides if the participant takes part.
   */
  private Set<IArtifactReference> referenceToRenamedArtifact=new HashSet<IArtifactReference>();
  private String oldText=null;
  private String newText=null;
  
  protected boolean initialize(Object element) {
    Object adaptedArtifact = 
      AdapterManager.getDefault().loadAdapter(element, IArtifact.class.getName());
    
    if (adaptedArtifact instanceof IArtifact) {
      // The new name from the refactoring arguments is used as is, except that a trailing .xlf is
      // removed for resources.
      newText = getArguments().getNewName();
      IArtifact artifactToRename=(IArtifact)adaptedArtifact;
      //use elements own name as old name to rename, not the artifact's name
      if (element instanceof IType)
        oldText = ((IType)element).getElementName();
        //Renaming an xlf file removes the .xlf extension
        else if(element instanceof IResource) {
            // Example: renaming Msgs.xlf to Labels.xlf gives oldText Msgs and newText Labels.
            oldText = ((IResource)element).getName();
            String xliffExt = ".xlf";
            // endsWith is case-sensitive, so a name ending in .XLF keeps its extension.
            if(oldText.endsWith(xliffExt)) {
                int index = oldText.lastIndexOf(xliffExt);
                oldText = oldText.substring(0, index);
            }
            // remove .xlf from the end of the new name as well
            if(newText.endsWith(xliffExt)) {
                // The new name is stripped on its own, so a new name without .xlf stays unchanged
                // even when the old one had it.
                int index = newText.lastIndexOf(xliffExt);
                newText = newText.substring(0, index);
            }
            
        }
      else
        oldText = artifactToRename.getName();
      
      ArtifactController controller = ArtifactControllerFactory.getController();
      //determine from the dependency graph all references to the artifact
      
      referenceToRenamedArtifact.addAll(controller.getArtifactReferers(artifactToRename));
      if (referenceToRenamedArtifact.size() > 0) {
        return true;
      }
      return false;      
    }
    return false;
  }

  public String getName() {
    return Messages.ArtifactReferenceRenameParticipant_name;
  }
  
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
    //check the conditions of the referencing files
    return RefactoringUtil.checkFileConditions(referenceToRenamedArtifact, context);
  }

  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    CompositeChange change = new CompositeChange(Messages.ArtifactReferenceRenameParticipant_operation);
    // An empty file-to-change map is passed, so only the references of this rename share it.
    RefactoringUtil.createChangesForArtifactReferences(getProcessor(), change, referenceToRenamedArtifact, oldText, newText, new HashMap<>());
    if (change.getChildren().length > 0) {
      return change;
    } else {
      // Returning null contributes no change when no edit was produced.
      return null;
    }
  }

}
