/*
 * Takes part in package renames by treating each renamed package folder as a move of its direct
 * files into the folder of the new package name, collected in one ArtifactReferenceMoveHelper.
 * initialize records the first package's name as the root and passes that package to addElement;
 * packages added later through the sharable-participant mechanism reuse that root, so each one
 * maps to the new root name plus its own remaining suffix. The edits are returned as a pre-change,
 * and createChange contributes nothing.
 */
package oracle.eclipse.tools.common.services.refactoring.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ISharableParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class ArtifactReferencePackageRenameParticipant extends RenameParticipant implements
        ISharableParticipant {

    /**
     * Set by initialize; addElement ignores every package while this is null or when the package
     * name does not start with it.
     */
    private String oldRootPackageName = null;
    private ArtifactReferenceMoveHelper artifactRefMoveHelper = new ArtifactReferenceMoveHelper();
    
    
    public void addElement(Object element, RefactoringArguments arguments) {
      
      if (element instanceof IPackageFragment) {
        IPackageFragment packageFragment = (IPackageFragment)element;
        
        String oldPkgName = packageFragment.getElementName();
        
        IJavaElement parent = packageFragment.getParent();
        
        if (oldRootPackageName == null) {
          return;
        }
        
        //determine the part of the package name following the root package name
        if (!oldPkgName.startsWith(oldRootPackageName)) {
          return;
        }
        
        // Example: root com.acme renamed to org.x, package com.acme.util gives the remainder
        // .util, so the new name becomes org.x.util.
        String remainingPkgStr = oldPkgName.substring(oldRootPackageName.length());
        
        //the package fragment must be a folder and the parent of it a package fragment root
        IResource resource = null;
        try {
          resource = packageFragment.getUnderlyingResource(); 
        } catch (JavaModelException e) {
          return;
        }
        
        // Only a package backed by a folder whose parent is a package fragment root can be mapped
        // to a folder path below that root.
        if (!(resource instanceof IFolder) || !(parent instanceof IPackageFragmentRoot)) {
          return;
        }

        IFolder folderToBeRenamed = (IFolder)resource;
        IContainer pkgFragmentRootFolder = (IContainer)parent.getResource();
        
        
        String newName =  getArguments().getNewName();
        
        newName = newName + remainingPkgStr;

        
        // Package segments become folder segments relative to the root, for example org.x.util
        // becomes org/x/util.
        String newPath = newName.replace('.', '/');
        
        // direct child files of the package
        List<IFile> files = new ArrayList<IFile>();
        ArtifactReferenceMoveHelper.FolderResourceProxyVisitor folderVisitor =
                                           new ArtifactReferenceMoveHelper.FolderResourceProxyVisitor(files);
        // Subfolders are left out, so only the files directly in this package folder are
        // collected.
        folderVisitor.setVisitSubfolders(false);
        folderVisitor.visitFolder(folderToBeRenamed);
        
        // The target folder is a handle below the same package fragment root and need not exist
        // yet.
        IContainer newContainer = pkgFragmentRootFolder.getFolder(new Path(newPath));

        //determine the references to the files moved to the new package folder
        ArtifactReferenceFolderRenameParticipant.determineReferencesToMovedArtifacts(files,
                                                                      folderToBeRenamed, newContainer,
                                                                      false,
                                                                      artifactRefMoveHelper);
        return;      
      }
    }

    @Override
    protected boolean initialize(Object element) {
      
      if (element instanceof IPackageFragment) {
        IPackageFragment packageFragment = (IPackageFragment)element;
        oldRootPackageName = packageFragment.getElementName();
        
        //determine the references for the added package
        addElement(element, getArguments());
        
        // Returns true even when no references were found, so the participant stays in the rename
        // regardless.
        return true;
      }
      return false;
    }

    public String getName() {
        return Messages.ArtifactReferencePackageRenameParticipant_name;
    }

    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
            throws OperationCanceledException {
        return artifactRefMoveHelper.checkConditionsForMove(pm, context);
    }

    /**
     * As a pre-change these edits are applied before the package rename itself is performed.
     */
    public Change createPreChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        return artifactRefMoveHelper.createChangeForMove(pm, getProcessor());
    }

    /**
     * All edits are already supplied by createPreChange.
     */
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
      return null;
    }
}
