/*
 * Runs Eclipse's rename and move refactorings (resources, JDT types, packages and compilation
 * units) and a client-defined artifact rename on projects built by DmUtil.createProject, then
 * reads the .dmref files back to check how each reference line was rewritten. Each test calls
 * flush() between building its project and refactoring it. perform creates the refactoring from a
 * descriptor, fails on creation errors and runs it with all conditions checked inside one
 * workspace operation. The last tests call the helpers directly: the artifact rename validator,
 * BundleRefactoringUtil's property key search and RefactoringUtil's replace ranges.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.flush;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.refactoring.BundleRefactoringUtil;
import oracle.eclipse.tools.common.services.refactoring.RefactoringUtil;
import oracle.eclipse.tools.common.services.refactoring.internal.AbstractArtifactRenameValidator;
import oracle.eclipse.tools.common.services.refactoring.internal.Messages;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.MoveDescriptor;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.MoveResourcesDescriptor;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceDescriptor;
import org.junit.Test;

/**
 * Eclipse's own rename and move refactorings, joined by the plug-in's participants, rewrite the
 * references that the test bundle's "*.dmref" participant recorded (one reference per line).
 */
public class RefactoringTest
{
   /**
    * src is the only source folder and bin the output, so src/rf/Foo.java is the type rf.Foo.
    */
   private static final String CLASSPATH =
         "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>";

   /** F1: renaming a referenced file rewrites its name; a file nobody refers to gets no participant of ours. */
   @Test
   public void renameFileUpdatesReferences() throws Exception
   {
      // After the project name come path/content pairs: a.dmref holds two reference lines, and
      // b.txt and c.txt are empty.
      final IProject project = createProject("dmRf1", "a.dmref", "b.txt\nc.txt\n", "b.txt", "", "c.txt", "");
      flush();
      perform(renameResource(project.getFile("b.txt"), "d.txt"));
      // Only the renamed file's line changes; c.txt's line and the order of lines stay as they
      // were.
      assertEquals("d.txt\nc.txt\n", read(project.getFile("a.dmref")));

      // The participants are loaded by hand, and none of them may be one of the plug-in's classes,
      // told apart by the "oracle." prefix of their class names.
      final Refactoring refactoring =
            renameResource(project.getFile("a.dmref"), "e.dmref").createRefactoring(new RefactoringStatus());
      refactoring.checkAllConditions(new NullProgressMonitor());
      for (RefactoringParticipant participant : ((ProcessorBasedRefactoring) refactoring).getProcessor()
            .loadParticipants(new RefactoringStatus(), new SharableParticipants()))
      {
         assertFalse(participant.getClass().getName().startsWith("oracle."));
      }
   }

   /** A renamed .xlf bundle is referred to by its name without the extension (the line names Msgs.xlf). */
   @Test
   public void renameXliffStripsTheExtension() throws Exception
   {
      // The line's first segment is the bundle name without .xlf, so renaming Msgs.xlf to Text.xlf
      // turns Msgs into Text there, while the trailing ../Msgs.xlf stays as written.
      final IProject project = createProject("dmRf1x", "a.dmref", "Msgs/../Msgs.xlf\n", "Msgs.xlf", "");
      flush();
      perform(renameResource(project.getFile("Msgs.xlf"), "Text.xlf"));
      assertEquals("Text/../Msgs.xlf\n", read(project.getFile("a.dmref")));
   }

   /** F1: JDT's rename type rewrites the type's simple name at its references. */
   @Test
   public void renameTypeUpdatesReferences() throws Exception
   {
      // This overload takes project natures before the path/content pairs; the Java nature with
      // CLASSPATH makes Foo a JDT type.
      final IProject project = createProject("dmRf2", new String[] { JavaCore.NATURE_ID }, ".classpath", CLASSPATH,
            "src/rf/Foo.java", "package rf; public class Foo {}", "a.dmref", "type:rf.Foo\n");
      flush();
      // renameJava asks JDT to update references; the type: line is expected to follow with the
      // new simple name, and the package is kept.
      perform(renameJava(IJavaRefactorings.RENAME_TYPE, JavaCore.create(project).findType("rf.Foo"), "Bar"));
      assertEquals("type:rf.Bar\n", read(project.getFile("a.dmref")));
   }

   /** F1: a client's rename of an artifact itself rewrites the artifact's name at its references. */
   @Test
   public void renameArtifactUpdatesReferences() throws Exception
   {
      final IProject project = createProject("dmRf3", "a.dmref", "type:rf.Foo\n");
      flush();
      // No Java source exists in this project: the type artifact is looked up in the model under
      // the project's artifact by its qualified name and type.
      final IArtifact type = model().queryArtifactsByOwnerNameAndType(model().queryArtifactByPath(project.getFullPath()),
            "rf.Foo", TypeArtifact.TYPE);
      // The processor's own change is a NullChange, so any rewrite of a.dmref can only come from
      // the participants loaded for the artifact.
      perform(new RenameRefactoring(new ArtifactRenameProcessor(type, "rf.Bar")));
      assertEquals("type:rf.Bar\n", read(project.getFile("a.dmref")));
   }

   /** F2: moving files rewrites their project-relative paths; a resource under adfmsrc is left alone. */
   @Test
   public void moveFileUpdatesReferences() throws Exception
   {
      // c.txt is moved out of adfmsrc along with b.txt, yet its line is expected to keep the old
      // path.
      final IProject project = createProject("dmRf4", "a.dmref", "sub/b.txt\nadfmsrc/c.txt\n", "sub/b.txt", "",
            "adfmsrc/c.txt", "", "other/keep.txt", "");
      flush();
      perform(moveResources(project.getFolder("other"), project.getFile("sub/b.txt"), project.getFile("adfmsrc/c.txt")));
      assertEquals("other/b.txt\nadfmsrc/c.txt\n", read(project.getFile("a.dmref")));
   }

   /** F2: a moved bundle is referred to by its dotted name cut at its extension, whatever its folders are named. */
   @Test
   public void moveBundleCutsItsNameAtTheExtension() throws Exception
   {
      // The line starts with the bundle's dotted name, res.properties.Msgs, built from its folders
      // and cut before .properties. After the move into other/ it becomes other.Msgs, and the path
      // after ../ stays.
      final IProject project = createProject("dmRf9", "a.dmref", "res.properties.Msgs/../res/properties/Msgs.properties\n",
            "res/properties/Msgs.properties", "", "other/keep.txt", "");
      flush();
      perform(moveResources(project.getFolder("other"), project.getFile("res/properties/Msgs.properties")));
      assertEquals("other.Msgs/../res/properties/Msgs.properties\n", read(project.getFile("a.dmref")));
   }

   /** F2: JDT's move of compilation units into and out of the default package rewrites the qualified type names. */
   @Test
   public void moveCompilationUnitsUpdatesReferences() throws Exception
   {
      // Foo moves from rf into the default package and Top the other way, so both dropping and
      // adding a package prefix are checked.
      final IProject project = createProject("dmRf5", new String[] { JavaCore.NATURE_ID }, ".classpath", CLASSPATH,
            "src/rf/Foo.java", "package rf; public class Foo {}", "src/Top.java", "public class Top {}",
            "in.dmref", "type:rf.Foo\n", "out.dmref", "type:Top\n");
      flush();
      final IJavaProject javaProject = JavaCore.create(project);
      final IPackageFragmentRoot src = javaProject.getPackageFragmentRoot(project.getFolder("src"));
      // The package fragment named "" is the default package of src.
      perform(moveJava(javaProject.findType("rf.Foo").getCompilationUnit(), src.getPackageFragment("")));
      assertEquals("type:Foo\n", read(project.getFile("in.dmref")));
      perform(moveJava(javaProject.findType("Top").getCompilationUnit(), src.getPackageFragment("rf")));
      assertEquals("type:rf.Top\n", read(project.getFile("out.dmref")));
   }

   /** F3: renaming a folder and moving two folders at once rewrite the paths of the files inside, subfolders included. */
   @Test
   public void renameAndMoveFolderUpdateReferences() throws Exception
   {
      final IProject project = createProject("dmRf6", "a.dmref", "f/x.txt\nf/g/y.txt\n", "b.dmref", "m/z.txt\nn/w.txt\n",
            "f/x.txt", "", "f/g/y.txt", "", "m/z.txt", "", "n/w.txt", "", "dest/keep.txt", "");
      flush();
      // Renaming f to h rewrites the line of the file directly in f and that of the file in its
      // subfolder g.
      perform(renameResource(project.getFolder("f"), "h"));
      assertEquals("h/x.txt\nh/g/y.txt\n", read(project.getFile("a.dmref")));
      // Two folders move in one refactoring, and the line of each file inside them gains the dest/
      // prefix.
      perform(moveResources(project.getFolder("dest"), project.getFolder("m"), project.getFolder("n")));
      assertEquals("dest/m/z.txt\ndest/n/w.txt\n", read(project.getFile("b.dmref")));
   }

   /**
    * F4: JDT's rename package (in place, and into another package) rewrites the package of its types and the
    * paths of its files.
    */
   @Test
   public void renamePackageUpdatesReferences() throws Exception
   {
      final IProject project = createProject("dmRf7", new String[] { JavaCore.NATURE_ID }, ".classpath", CLASSPATH,
            "src/rfp/Foo.java", "package rfp; public class Foo {}", "src/rfp/m.txt", "",
            "src/rfs/Baz.java", "package rfs; public class Baz {}",
            "a.dmref", "type:rfp.Foo\nsrc/rfp/m.txt\n", "b.dmref", "type:rfs.Baz\n");
      flush();
      perform(renameJava(IJavaRefactorings.RENAME_PACKAGE,
            JavaCore.create(project).findType("rfp.Foo").getPackageFragment(), "rfq"));
      // The non-Java file m.txt lies in the package's folder, so its path changes as src/rfp
      // becomes src/rfq.
      assertEquals("type:rfq.Foo\nsrc/rfq/m.txt\n", read(project.getFile("a.dmref")));
      // rfs is renamed to rfq.s, a subpackage of the package renamed just before.
      perform(renameJava(IJavaRefactorings.RENAME_PACKAGE,
            JavaCore.create(project).findType("rfs.Baz").getPackageFragment(), "rfq.s"));
      assertEquals("type:rfq.s.Baz\n", read(project.getFile("b.dmref")));
   }

   /** F4, F2: with the project itself as source folder, a package rename and a move to the default package rewrite the type names. */
   @Test
   public void projectAsSourceFolderUpdatesReferences() throws Exception
   {
      // The source entry's empty path makes the project root the source folder, excluding bin/, so
      // rfp/Foo.java is rfp.Foo with no src/ prefix.
      final IProject project = createProject("dmRf10", new String[] { JavaCore.NATURE_ID }, ".classpath",
            "<classpath><classpathentry kind=\"src\" path=\"\" excluding=\"bin/\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>",
            "rfp/Foo.java", "package rfp; public class Foo {}", "rfs/Baz.java", "package rfs; public class Baz {}",
            "a.dmref", "type:rfp.Foo\n", "b.dmref", "type:rfs.Baz\n");
      flush();
      final IJavaProject javaProject = JavaCore.create(project);
      perform(renameJava(IJavaRefactorings.RENAME_PACKAGE, javaProject.findType("rfp.Foo").getPackageFragment(), "rfq"));
      assertEquals("type:rfq.Foo\n", read(project.getFile("a.dmref")));
      // The root of the project itself holds the default package here.
      perform(moveJava(javaProject.findType("rfs.Baz").getCompilationUnit(),
            javaProject.getPackageFragmentRoot(project).getPackageFragment("")));
      assertEquals("type:Baz\n", read(project.getFile("b.dmref")));
   }

   /** F5: an unchanged name and a name taken by an artifact of the validator's types are refused. */
   @Test
   public void validatesArtifactNames() throws Exception
   {
      final IProject project = createProject("dmRf8", "a.dmref", "b.txt\n", "b.txt", "");
      flush();
      // The validator checks new names only against artifacts of the type "resource" and reports
      // "taken" when one of them already holds a name.
      final AbstractArtifactRenameValidator validator = new AbstractArtifactRenameValidator()
      {
         protected Set<String> getArtifactsTypeSet()
         {
            return Collections.singleton("resource");
         }

         protected String getErrorMessage()
         {
            return "taken";
         }
      };
      // ensureResourceArtifact returns the model's artifact for b.txt.
      final IArtifact b = model().ensureResourceArtifact(project.getFile("b.txt"));
      // Passing the artifact's own path counts as an unchanged name and gets the fixed message
      // asking for a new name.
      assertEquals(Messages.CommonArtifactRenameValidator_ProvideNewName,
            validator.validateArtifactRename(b, "/dmRf8/b.txt").getMessageMatchingSeverity(RefactoringStatus.FATAL));
      // /dmRf8/a.dmref is expected to be held already by a "resource" artifact, so the subclass's
      // message comes back as the fatal error.
      assertEquals("taken",
            validator.validateArtifactRename(b, "/dmRf8/a.dmref").getMessageMatchingSeverity(RefactoringStatus.FATAL));
      assertTrue(validator.validateArtifactRename(b, "/dmRf8/c.txt").isOK());
   }

   /** F6: keys of a .properties file are found by offset and by name, whatever the line ends. */
   @Test
   public void findsPropertyKeys() throws Exception
   {
      // Offsets count characters, \r\n as two: "key" starts at 7 with length 3, so offset 8 lies
      // in it, while 12 falls in the value and gives null. "keys" starts at 15, and "ke" matches
      // no whole key, giving -1.
      final IFile file = createProject("rfBundle", "m.properties", "a=1\r\n  key = v\nkeys=x\n").getFile("m.properties");
      assertTrue(BundleRefactoringUtil.isBundleFile(file));
      assertEquals(new Range(7, 3), BundleRefactoringUtil.findPropertyKeyRangeAtOffset(file, 8));
      assertNull(BundleRefactoringUtil.findPropertyKeyRangeAtOffset(file, 12));
      assertEquals(7, BundleRefactoringUtil.findPropertyNameStartPosition(file, "key"));
      assertEquals(15, BundleRefactoringUtil.findPropertyNameStartPosition(file, "keys"));
      assertEquals(-1, BundleRefactoringUtil.findPropertyNameStartPosition(file, "ke"));
   }

   /** F6: a last line without a line end is searched too, and an open buffer's text by its own offsets. */
   @Test
   public void findsPropertyKeysOnTheLastLineAndInAnOpenBuffer() throws Exception
   {
      // Without a trailing line end, "key" on the last line still starts at 4, and offset 5 lies
      // inside it.
      final IFile file = createProject("rfBundleLast", "m.properties", "a=1\nkey=2").getFile("m.properties");
      assertEquals(new Range(4, 3), BundleRefactoringUtil.findPropertyKeyRangeAtOffset(file, 5));
      assertEquals(4, BundleRefactoringUtil.findPropertyNameStartPosition(file, "key"));
      final ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
      manager.connect(file.getFullPath(), LocationKind.IFILE, null);
      try
      {
         // The buffer's text differs from the file, and é is one character but two UTF-8 bytes;
         // the expected 4 shows the buffer is searched and characters are counted.
         manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument().set("\u00e9=1\nkey=2\n");
         assertEquals(4, BundleRefactoringUtil.findPropertyNameStartPosition(file, "key"));
      }
      finally
      {
         // Disconnecting in finally releases the buffer connected above even when the assertion
         // fails.
         manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
      }
   }

   /** F7: ranges count characters of the UTF-8 text; an empty element gets an insertion point. */
   @Test
   public void findsTheTextToReplace() throws Exception
   {
      // Characters: <x> is 0-2, héllo 3-7, </x> 8-11 and <y></y> 12-18. Inside Range(0, 12), héllo
      // is found at 3 with length 5; the empty text gives the insertion point 15 between <y> and
      // </y>; "z" is absent, giving null.
      final IFile file = createProject("rfText", "a.xml", "<x>h\u00e9llo</x><y></y>").getFile("a.xml");
      assertEquals(new Range(3, 5), RefactoringUtil.getReplaceRange(file, new Range(0, 12), "h\u00e9llo"));
      assertEquals("<y></y>", RefactoringUtil.getRangeString(file, new Range(12, 7)));
      assertEquals(new Range(15, 0), RefactoringUtil.getReplaceRange(file, new Range(12, 7), ""));
      assertNull(RefactoringUtil.getReplaceRange(file, new Range(12, 7), "z"));
   }

   private static void perform(RefactoringDescriptor descriptor) throws Exception
   {
      final RefactoringStatus status = new RefactoringStatus();
      final Refactoring refactoring = descriptor.createRefactoring(status);
      // Errors raised while the descriptor builds the refactoring fail the test before anything
      // runs.
      assertFalse(status.toString(), status.hasError());
      perform(refactoring);
   }

   private static void perform(Refactoring refactoring) throws Exception
   {
      final PerformRefactoringOperation operation =
            new PerformRefactoringOperation(refactoring, CheckConditionsOperation.ALL_CONDITIONS);
      // The operation checks all conditions and performs the change inside one workspace run, so
      // its resource changes come as one batch.
      ResourcesPlugin.getWorkspace().run(operation, null);
      // Only a fatal condition status fails the test; warnings and plain errors are allowed.
      assertFalse(operation.getConditionStatus().toString(), operation.getConditionStatus().hasFatalError());
   }

   private static RenameResourceDescriptor renameResource(IResource resource, String newName)
   {
      final RenameResourceDescriptor descriptor = (RenameResourceDescriptor) RefactoringCore
            .getRefactoringContribution(RenameResourceDescriptor.ID).createDescriptor();
      descriptor.setResourcePath(resource.getFullPath());
      descriptor.setNewName(newName);
      return descriptor;
   }

   private static MoveResourcesDescriptor moveResources(IContainer destination, IResource... resources)
   {
      final MoveResourcesDescriptor descriptor = (MoveResourcesDescriptor) RefactoringCore
            .getRefactoringContribution(MoveResourcesDescriptor.ID).createDescriptor();
      descriptor.setResourcesToMove(resources);
      descriptor.setDestination(destination);
      return descriptor;
   }

   private static RenameJavaElementDescriptor renameJava(String id, IJavaElement element, String newName)
   {
      final RenameJavaElementDescriptor descriptor =
            (RenameJavaElementDescriptor) RefactoringCore.getRefactoringContribution(id).createDescriptor();
      descriptor.setJavaElement(element);
      descriptor.setNewName(newName);
      // References are updated as part of JDT's own rename, which the .dmref assertions expect to
      // have run with it.
      descriptor.setUpdateReferences(true);
      return descriptor;
   }

   private static MoveDescriptor moveJava(ICompilationUnit unit, IJavaElement destination)
   {
      final MoveDescriptor descriptor =
            (MoveDescriptor) RefactoringCore.getRefactoringContribution(IJavaRefactorings.MOVE).createDescriptor();
      // Only the compilation unit moves; the file and folder arrays are left empty.
      descriptor.setMoveResources(new IFile[0], new IFolder[0], new ICompilationUnit[] { unit });
      descriptor.setDestination(destination);
      descriptor.setUpdateReferences(true);
      return descriptor;
   }

   private static String read(IFile file) throws Exception
   {
      // Passing true reads the file even when the workspace is out of sync with the disk.
      try (InputStream in = file.getContents(true))
      {
         // The .dmref content is decoded as UTF-8 and compared as a whole, line ends included.
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   /** A client's rename of an artifact, joined by the participants enabled for the artifact. */
   private static class ArtifactRenameProcessor extends RenameProcessor
   {
      /**
       * The artifact is the single element of the rename, and newName becomes the participants'
       * new name.
       */
      private final IArtifact artifact;
      private final String newName;

      ArtifactRenameProcessor(IArtifact artifact, String newName)
      {
         this.artifact = artifact;
         this.newName = newName;
      }

      /**
       * The artifact is the only element renamed.
       */
      public Object[] getElements()
      {
         return new Object[] { artifact };
      }

      public String getIdentifier()
      {
         return "rf.renameArtifact";
      }

      public String getProcessorName()
      {
         return "Rename artifact";
      }

      public boolean isApplicable()
      {
         return true;
      }

      public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
      {
         return new RefactoringStatus();
      }

      public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
      {
         return new RefactoringStatus();
      }

      public Change createChange(IProgressMonitor pm)
      {
         // The processor changes nothing itself; all edits come from its participants.
         return new NullChange();
      }

      /**
       * Rename participants are found for the artifact with RenameArguments(newName, true), which
       * asks for references to be updated, and with no affected natures.
       */
      public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants shared)
      {
         return ParticipantManager.loadRenameParticipants(status, this, artifact, new RenameArguments(newName, true),
               new String[0], shared);
      }
   }
}
