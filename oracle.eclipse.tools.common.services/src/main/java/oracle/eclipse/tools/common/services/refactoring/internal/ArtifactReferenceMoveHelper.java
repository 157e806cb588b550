package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactControllerFactory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.refactoring.RefactoringUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.util.Util;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

/**
 * Collects, for each moved element, the old text, the new text and the references to rewrite; the
 * move and package rename participants both use it. Entries accumulate for the life of the helper
 * and nothing clears them.
 */
public class ArtifactReferenceMoveHelper {
    private final List<MoveData> referencesToMovedArtifact = new ArrayList<MoveData>();

    /**
     * Computes the reference to the moved artifact. Called during initialization of the move participant.
     *
     * @param element
     * @param  destination
     * @return True, if there are references to the moved artifact.
     */
    boolean computeReferencesToMovedArtifact(Object element, Object destination) {
      Object adaptedArtifact = null;
      ICompilationUnit compilationUnit = null;
      // A file with a Java-like name is treated as a compilation unit. Any other element, or a
      // file that yields none, goes through the IArtifact adapter instead.
      if (element instanceof IFile) {
        IFile file = (IFile)element;
        if (file.getFileExtension() != null) {
          String name = file.getName();
          // check if we are dealing with a java file
          if (Util.isJavaLikeFileName(name))
            compilationUnit = JavaCore.createCompilationUnitFrom(file); 
        }
      }
      if(compilationUnit == null) 
          adaptedArtifact = AdapterManager.getDefault().loadAdapter(element, IArtifact.class.getName()); 
      if (compilationUnit != null) {
        try {
          // With more than one package declaration nothing is recorded and the method returns
          // false.
          IPackageDeclaration[] packages = compilationUnit.getPackageDeclarations();
          String cuPackage = null; // package of the .java
          String newCUPackage = null; // new package of the .java
          
          // only if there is no package declaration or one package declaration
          if (packages.length <= 1) {
            if (packages.length == 0){ 
              cuPackage = ""; // the compilation unit does not have a package declaration
            } else {
              cuPackage = packages[0].getElementName();
            }
            if (destination instanceof IPackageFragment) { 
              newCUPackage =  ((IPackageFragment)destination).getElementName();
            } else if (destination instanceof IContainer) {
              newCUPackage = getPackageNameForContainer((IContainer)destination);
            }
            // Outside a source folder there is no package to refer to, and within the same package
            // the references stay as they are.
            if (newCUPackage == null || newCUPackage.equals(cuPackage)) {
              return !referencesToMovedArtifact.isEmpty();
            }
            
            // moved to the default package
            if ("".equals(newCUPackage)) {
              // The old text keeps its trailing dot so the separator is removed too: moving
              // com.foo to the default package turns com.foo.Bar into Bar.
              cuPackage = cuPackage + ".";
            }
            
            // get the references to the artifacts of all types in the moved files
            ArtifactController controller = ArtifactControllerFactory.getController();
            IType[] types = compilationUnit.getAllTypes();
            for (IType type : types) {
                MoveData moveData = new MoveData();
                // A type from the default package has no prefix to replace, so its name is
                // qualified instead: Foo moved to com.x gives old text Foo and new text com.x.Foo.
                if("".equals(cuPackage)) {
                    // moved out of the default package: replace the type name with its qualified name
                    moveData.oldText = type.getFullyQualifiedName();
                    moveData.newText = newCUPackage + '.' + moveData.oldText;
                } else {
                    // Otherwise only the package prefix is swapped, for example com.a to com.b.
                    moveData.oldText = cuPackage;
                    moveData.newText = newCUPackage;
                }
                // Only types that adapt to TypeArtifact and have at least one referer are
                // recorded.
                IArtifact typeArtifact = type.getAdapter(IArtifact.class);
              if (typeArtifact instanceof TypeArtifact){
               moveData.references = controller.getArtifactReferers(typeArtifact);
               if (!moveData.references.isEmpty()) {
                 referencesToMovedArtifact.add(moveData);
               }
              }
            }
            // Reports every entry held so far, including ones added by earlier calls on this
            // helper.
            return !referencesToMovedArtifact.isEmpty();
          }
        } catch (JavaModelException e) {
          LoggingService.logException("oracle.eclipse.tools.common.services", e);
        }
      } else if (adaptedArtifact instanceof ResourceArtifact && destination instanceof IContainer){
        ArtifactController controller = ArtifactControllerFactory.getController();
          MoveData moveData = new MoveData();
          if (((ResourceArtifact)adaptedArtifact).getLocation() != null){
             IResource resource = ((ResourceArtifact)adaptedArtifact).getLocation().getResource();
              // Only existing resources with a non-empty project-relative path are handled. Those
              // whose first segment is adfmsrc, in any case, are skipped without recording.
              if (resource != null && resource.exists() && resource.getProjectRelativePath().segmentCount() > 0) {
                  //ignore rename of adf artifacts
                  if(resource.getProjectRelativePath().segment(0).equalsIgnoreCase("adfmsrc")) {
                      return false;
                  }
                  // Both paths are normalized the same way, so the new path is the destination
                  // plus the resource name.
                  IPath oldLocationPath = RefactoringUtil.getNormailizeToContainerPath(resource);
                    IPath newLocationPath = RefactoringUtil.getNormailizeToContainerPath((IContainer)destination); 
                    if (oldLocationPath != null && newLocationPath != null) {
                      newLocationPath = newLocationPath.append(resource.getName());
                        String propString = ".properties";
                        String xliffString = ".xlf";
                      String propExt = ""; 
                        if (resource.getName().toLowerCase().endsWith(propString)) {
                            propExt = ".properties"; 
                        } else if (resource.getName().toLowerCase().endsWith(xliffString)) { 
                            propExt = ".xlf";
                        }
                        // Bundles (.properties, .xlf) are referenced in dotted form without the
                        // extension: a/b/Msgs.properties becomes a.b.Msgs. The cut is at the
                        // extension, the last occurrence, ignoring case.
                        if (!propExt.isEmpty()) { 
                            String oldPath = oldLocationPath.toString().replace('/','.');
                            int index = oldPath.toLowerCase().lastIndexOf(propExt);
                            moveData.oldText = (index != -1 ?  oldPath.substring(0, index) : oldPath);
                            String newPath = newLocationPath.toString().replace('/','.');
                            index = newPath.toLowerCase().lastIndexOf(propExt);
                            moveData.newText = (index != -1 ? newPath.substring(0, index) : newPath);
                        } else {
                            // Any other resource is referenced by its slash-separated path,
                            // extension included.
                            moveData.oldText = oldLocationPath.toString();
                            moveData.newText = newLocationPath.toString();
                        }
                        
                        moveData.references = controller.getArtifactReferers((ResourceArtifact)adaptedArtifact);
                        if(!moveData.references.isEmpty()) {
                            referencesToMovedArtifact.add(moveData);
                            // Returns true only if this artifact has referers; otherwise nothing
                            // is recorded.
                            return true;
                        }
                    }
                }
        }
        
      }
      
      return false;
    }
    
    
    /**
     * @return <code>true</code> if there are references to the moved artifact. 
     */
    boolean hasReferencesToMovedArtifact(){
        return !referencesToMovedArtifact.isEmpty();
    };
    
    /**
     * Checks for refactoring preconditions. Called during checkConditions().
     * @param pm
     * @param context
     * @return Status of the check.
     */
    RefactoringStatus checkConditionsForMove(IProgressMonitor pm, CheckConditionsContext context) {
      RefactoringStatus status = new RefactoringStatus();
      // The file checks for every recorded entry are merged into one status.
      for (MoveData moveData : referencesToMovedArtifact) {
          status.merge(RefactoringUtil.checkFileConditions(moveData.references, context));
      }
      return status;
    }
    
    /**
     * Create the change for refactoring to the corresponding file.
     * @param pm
     * @param  refactoringProcessor
     * @return Completed change for the file.
     */
    Change createChangeForMove(IProgressMonitor pm, RefactoringProcessor refactoringProcessor) {
      CompositeChange change = new CompositeChange(Messages.ArtifactReferenceMoveParticipant_operation);
      // One map keyed by file is passed to every call rather than one map per entry.
      Map<IFile, TextChange> fileToTextChangeMap = new HashMap<IFile, TextChange>();
      for (MoveData moveData : referencesToMovedArtifact) {
        RefactoringUtil.createChangesForArtifactReferences(refactoringProcessor, change,
                                                           moveData.references, moveData.oldText, moveData.newText,
                                                           fileToTextChangeMap);  
      }
      // Returns null when no reference produced an edit, so no empty change is contributed.
      if (change.getChildren().length > 0) {
        return change;
      } else {
        return null;
      }
    }
    
    private static final class MoveData {
    
        private String oldText = null;
        private String newText = null;
        Set<IArtifactReference> references = null;
    
    }
    
    /**
     * Maps a folder under a source folder to a package name, for example src/com/acme to com.acme.
     * The source folder may be nested or the project itself; outside one the result is null. The
     * source folder itself yields the empty default package.
     */
    private static String getPackageNameForContainer(IContainer container) {
      IProject project = container.getProject();

      IJavaElement javaElem = container instanceof IProject ? JavaCore.create(project).getPackageFragmentRoot(project)
          : JavaCore.create(container);
      if (javaElem instanceof IPackageFragment) {
        return javaElem.getElementName();
      }
      if (!(javaElem instanceof IPackageFragmentRoot) || !javaElem.exists()) {
        return null;
      }

      return "";
    }
    
    static class FolderResourceProxyVisitor implements IResourceProxyVisitor {
      private List<IFile> files;
      private boolean visitSubfolders = true;
      
      public FolderResourceProxyVisitor(List<IFile> filesList){
          files = filesList;
      }
      
      public void setVisitSubfolders(boolean visitSubfolders) {
        this.visitSubfolders = visitSubfolders;
      }
      
      @Override
      public boolean visit(IResourceProxy resource) {

          // Files are collected. Folders return true so their members are visited; other resource
          // types end the walk there.
          switch (resource.getType()) {
          case IResource.FILE: {
              files.add((IFile) resource.requestResource());
              return false;
          }
          case IResource.FOLDER:
              return true;
          default:
              return false;
          }
      }
      
      protected void visitFolder(IFolder folder) {
        try {
          // Without recursion only the direct file members are taken, and subfolders are ignored.
          if (!visitSubfolders) {
            IResource[] members = folder.members();
            if (members != null) {
              for (IResource resource : members){
                if (resource.getType() == IResource.FILE) {
                  files.add((IFile) resource);
                }
              }
            }
            return;
          }
          folder.accept(this, IResource.NONE);
        } catch (CoreException ex) {
          // A CoreException is rethrown unchecked, so callers get a RuntimeException.
          throw new RuntimeException(ex);
        }
      }
    }
}
