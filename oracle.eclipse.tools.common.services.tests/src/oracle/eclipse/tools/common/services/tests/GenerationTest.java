/*
 * Exercises code generation end to end. A context factory gives DefaultGenerator contexts that
 * pair a target file and template id with a class bean and a generic bean. generateContent renders
 * each template, and mergeContent folds a result into an existing Java file. compareContent turns
 * results into changes, and GenerationRefactoringProcessor applies them as an LTK refactoring.
 * Generator status keeps the worst severity of a run until the next run starts. WHOLE_FILE and
 * CreateFile supply the compare and the file creation the generator leaves to its caller; other
 * tests cover the XML compares, participant loading and source-folder lookup.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.appgen.compare.DiffChangeElement;
import oracle.eclipse.tools.common.services.appgen.compare.IChangeCompareFactory;
import oracle.eclipse.tools.common.services.appgen.compare.IDiffChange.ChangeType;
import oracle.eclipse.tools.common.services.appgen.compare.WhitespaceCompare;
import oracle.eclipse.tools.common.services.appgen.compare.XMLCompareComposite;
import oracle.eclipse.tools.common.services.appgen.compare.XMLStreamCompare;
import oracle.eclipse.tools.common.services.appgen.generators.DefaultContext;
import oracle.eclipse.tools.common.services.appgen.generators.DefaultGenerator;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationStatus.Severity;
import oracle.eclipse.tools.common.services.appgen.generators.IGeneratedChange;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerationContext;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerationContextFactory;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerationContextFactory.GenerationOption;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerationParticipant;
import oracle.eclipse.tools.common.services.appgen.refactoring.GenerationRefactoring;
import oracle.eclipse.tools.common.services.appgen.refactoring.GenerationRefactoringProcessor;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;
import oracle.eclipse.tools.common.services.appgen.templating.ClassTemplateBean;
import oracle.eclipse.tools.common.services.appgen.templating.GenericTemplateBean;
import oracle.eclipse.tools.common.services.appgen.utils.DefaultJavaProjectFileProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.Position;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;
import org.junit.Test;

/**
 * Code generation: templates contributed by this bundle are filled from template beans, merged into
 * existing Java files with JMerger, compared and applied as an LTK refactoring.
 */
public class GenerationTest
{
   /**
    * Existing source with a hand-written method. The merge tests check that it survives next to
    * the generated greet method.
    */
   private static final String HAND_WRITTEN = "package gen;\n\npublic class Foo\n{\n    public int handWritten()\n    {\n        return 1;\n    }\n}\n";

   /** A class bean as a client writes one. */
   public static class GenClassBean extends ClassTemplateBean
   {
      /**
       * A fully qualified name such as "gen.Foo", as built by context().
       */
      private final String _className;

      public GenClassBean(String className)
      {
         _className = className;
      }

      /**
       * The generator takes the package and simple class name of the output from this value.
       */
      @Override
      public String getClassName()
      {
         return _className;
      }
   }

   /** The caller's compare: one replacement of the whole file when the content differs. */
   private static final IChangeCompareFactory WHOLE_FILE = (file, content) -> {
      // Reads the file's current text, which must exist; read wraps any failure in a
      // GenerationException.
      final String old = read(file);
      // Equal text gives no diffs. Otherwise one REPLACE covers offset 0 and the whole old length,
      // with the new text at offset 0 and its full length. For example, a 95-character old file
      // and a 120-character new one give Position(0, 95) and Position(0, 120).
      return old.equals(content) ? Collections.emptyList()
            : Collections.singletonList(new DiffChangeElement(new Position(0, old.length()),
                  new Position(0, content.length()), content, ChangeType.REPLACE));
   };

   @Test
   public void generatesFromTemplateFilledFromBeans() throws Exception
   {
      final IProject project = TestUtil.createProject("genGenerate");
      // This test never compares content, so no compare factory is given.
      final DefaultGenerator generator = new DefaultGenerator(factory(context(project.getFile("Foo.java"), "gen.class")), null);
      final List<IResult> results = generator.generateContent();
      assertEquals(Severity.OK, generator.getStatus().getSeverity());
      // The template output is class Foo in package gen, with greet returning "hi" as set by the
      // beans in context().
      assertEquals("package gen;\n\npublic class Foo\n{\n    public String greet()\n    {\n        return \"hi\";\n    }\n}\n",
            results.get(0).getContent());
   }

   @Test
   public void failingTemplateIsReportedAndOthersStillRun() throws Exception
   {
      final IProject project = TestUtil.createProject("genFailing");
      // No template exists for "gen.missing", so the first context fails, while the second, valid
      // one still runs.
      final DefaultGenerator generator = new DefaultGenerator(factory(context(project.getFile("Bad.java"), "gen.missing"),
            context(project.getFile("Foo.java"), "gen.class")), null);
      final List<IResult> results = generator.generateContent();
      // Only the good context yields a result; the failed one adds none.
      assertEquals(1, results.size());
      // A missing template is reported as FATAL, not as a plain error.
      assertEquals(Severity.FATAL, generator.getStatus().getSeverity());
      assertTrue(generator.getStatus().getEntries().get(0).getMessage().contains("gen.missing"));
   }

   @Test
   public void statusKeepsTheHighestSeverityUntilTheNextRun() throws Exception
   {
      // The instance initializer runs after the superclass constructor, so it can call the
      // protected status methods on a ready generator.
      final DefaultGenerator generator = new DefaultGenerator(factory(), null)
      {
         {
            addError("first");
            addFatalError("second");
            addError("third");
         }
      };
      // Severity is the highest entry added, FATAL, even though a plain error was added after it.
      assertEquals(Severity.FATAL, generator.getStatus().getSeverity());
      assertEquals(3, generator.getStatus().getEntries().size());
      // A new run clears the earlier entries and resets severity to OK, even with no contexts to
      // generate.
      generator.generateContent();
      assertEquals(Severity.OK, generator.getStatus().getSeverity());
      // The entries list stays modifiable after the reset.
      assertTrue(generator.getStatus().getEntries().add(null));
   }

   @Test
   public void mergesGeneratedMembersIntoExistingJavaFile() throws Exception
   {
      final IFile file = createFile(TestUtil.createProject("genMerge").getFile("Foo.java"), HAND_WRITTEN);
      final DefaultGenerator generator = new DefaultGenerator(factory(context(file, "gen.class")), null);
      // The generated result for an existing file is merged with its current source before being
      // returned.
      final String merged = generator.mergeContent(generator.generateContent()).get(0).getContent();
      assertEquals(Severity.OK, generator.getStatus().getSeverity());
      // The merged text is the assertion message, so a failure shows what the merge produced.
      assertTrue(merged, merged.contains("public int handWritten()") && merged.contains("public String greet()"));
   }

   @Test
   public void newTargetPassesThroughMergeUnchanged() throws Exception
   {
      final IProject project = TestUtil.createProject("genNewTarget");
      final DefaultGenerator generator = new DefaultGenerator(factory(context(project.getFile("Foo.java"), "gen.class")), null);
      final List<IResult> results = generator.generateContent();
      // For a target that does not exist yet, merge returns the very same result object instead of
      // a copy.
      assertSame(results.get(0), generator.mergeContent(results).get(0));
   }

   @Test
   public void comparesGeneratedWithExistingContent() throws Exception
   {
      final IProject project = TestUtil.createProject("genCompare");
      final IFile existing = createFile(project.getFile("Foo.java"), HAND_WRITTEN);
      // One context targets the existing Foo.java and the other a New.java that does not exist
      // yet.
      final DefaultGenerator generator = new DefaultGenerator(factory(context(existing, "gen.class"),
            context(project.getFile("New.java"), "gen.class")), WHOLE_FILE);
      final List<IGeneratedChange> changes = generator.compareContent(generator.generateContent());
      assertFalse(changes.get(0).forNewResource());
      // The existing file's text differs from the generated text, so WHOLE_FILE gives one REPLACE.
      assertEquals(ChangeType.REPLACE, changes.get(0).getChanges().get(0).getChangeType());
      assertTrue(changes.get(1).forNewResource());
      // A change for a new resource is flagged as such and carries no diffs.
      assertFalse(changes.get(1).hasDiffs());
   }

   @Test
   public void comparesXmlFragments()
   {
      // The order of attributes is ignored, so these compare equal.
      assertEquals(0, new XMLStreamCompare().compare("<a x='1' y='2'>t</a>", "<a y='2' x='1'>t</a>"));
      // A different attribute value makes the fragments unequal, with result 1.
      assertEquals(1, new XMLStreamCompare().compare("<a x='1'/>", "<a x='2'/>"));
      // An unclosed start tag against an empty element yields -1.
      assertEquals(-1, new XMLStreamCompare().compare("<a>", "<a/>"));
      // Different child content, an element against text, yields 1.
      assertEquals(1, new XMLStreamCompare().compare("<a><b/></a>", "<a>t</a>"));
      // Whitespace differences inside the tag are ignored.
      assertEquals(0, new WhitespaceCompare().compare("<a  x='1'/>", "<a x='1' />"));
      // The composite ignores both attribute order and the newline between attributes.
      assertEquals(0, new XMLCompareComposite().compare("<a x='1' y='2'/>", "<a y='2'\n x='1'/>"));
      // Different element names yield 1.
      assertEquals(1, new XMLCompareComposite().compare("<a/>", "<b/>"));
   }

   @Test
   public void refactoringCreatesNewFilesAndEditsExistingOnes() throws Exception
   {
      final IProject project = TestUtil.createProject("genRefactor");
      final IFile existing = createFile(project.getFile("Foo.java"), HAND_WRITTEN);
      final IFile created = project.getFile("New.java");
      final DefaultGenerator generator = new DefaultGenerator(factory(context(existing, "gen.class"),
            context(created, "gen.class")), WHOLE_FILE);
      // The processor calls this lambda for each new file; it ignores the charset and type id and
      // builds a CreateFile change from the file and its contents.
      final PerformRefactoringOperation operation = new PerformRefactoringOperation(new GenerationRefactoring(
            new GenerationRefactoringProcessor(generator, (file, contents, charset, typeId) -> new CreateFile(file, contents))),
            CheckConditionsOperation.ALL_CONDITIONS);
      // Running the operation in the workspace checks all conditions, then creates and performs
      // the change.
      ResourcesPlugin.getWorkspace().run(operation, null);
      assertTrue(operation.getConditionStatus().isOK());
      // The new file was written by CreateFile.perform.
      assertTrue(read(created).contains("public class New"));
      final String edited = read(existing);
      // The existing file was edited in place and keeps its hand-written method next to the
      // generated one.
      assertTrue(edited, edited.contains("public int handWritten()") && edited.contains("public String greet()"));
   }

   @Test
   public void processorLoadsTheParticipantsItInitialized() throws Exception
   {
      final IGenerationParticipant valid = new IGenerationParticipant()
      {
         public Set<GenerationOption> getParticipantGenerationOption()
         {
            return Collections.emptySet();
         }

         public boolean isValid()
         {
            return true;
         }

         public String getName()
         {
            return "valid";
         }
      };
      // The subclass overrides only the participant list. The processor gets no file-creation
      // callback, since nothing is performed here.
      final GenerationRefactoringProcessor processor = new GenerationRefactoringProcessor(new DefaultGenerator(factory(), null)
      {
         @Override
         public List<IGenerationParticipant> getGenerationParticipants()
         {
            return Collections.singletonList(valid);
         }
      }, null);
      // The participant loaded for the valid entry refers back to the processor that loaded it.
      assertSame(processor, processor.loadParticipants(new RefactoringStatus(), new SharableParticipants())[0].getProcessor());
   }

   @Test
   public void findsJavaFileInNamedSourceFolder() throws Exception
   {
      final IProject project = TestUtil.createProject("genFiles");
      final IProjectDescription description = project.getDescription();
      // The Java nature is set before the classpath, so JavaCore can treat the project as a Java
      // project.
      description.setNatureIds(new String[] { JavaCore.NATURE_ID });
      project.setDescription(description, null);
      project.getFolder("src").create(true, true, null);
      project.getFolder("gensrc").create(true, true, null);
      // Two source folders, so the provider has to choose the one it was given by name.
      JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
            JavaCore.newSourceEntry(project.getFullPath().append("src")),
            JavaCore.newSourceEntry(project.getFullPath().append("gensrc")) }, null);
      // The dotted type name a.b.C becomes the path a/b/C.java under the named folder gensrc, not
      // under src.
      assertEquals(project.getFile("gensrc/a/b/C.java"),
            new DefaultJavaProjectFileProvider(project, "gensrc").getJavaFile("a.b.C"));
   }

   /** A context for the class named after the target file, in package gen, with method greet returning "hi". */
   private static IGenerationContext context(IFile target, String templateId)
   {
      // DefaultContext receives the file name as its name, the target file, and the template id.
      final DefaultContext context = new DefaultContext(target.getName(), target, templateId);
      // The class name is "gen." plus the file name without .java, for example gen.Foo for
      // Foo.java.
      context.addContextObject(new GenClassBean("gen." + target.getName().replace(".java", "")));
      // The generic bean is keyed by the template id, and its map supplies the method name "greet"
      // and the value "hi".
      context.addContextObject(new GenericTemplateBean(templateId, Map.<String, Object> of("method", "greet", "value", "hi")));
      return context;
   }

   /**
    * The contexts come back as a fixed-size list in the order given; with no arguments the list is
    * empty. There are no participants.
    */
   private static IGenerationContextFactory factory(IGenerationContext... contexts)
   {
      return new IGenerationContextFactory()
      {
         @Override
         public List<IGenerationContext> getGenerationContexts()
         {
            return Arrays.asList(contexts);
         }

         @Override
         public List<IGenerationParticipant> getGenerationParticipants()
         {
            return Collections.emptyList();
         }
      };
   }

   private static IFile createFile(IFile file, String contents) throws CoreException
   {
      // An existing file is overwritten with force and without keeping local history; otherwise
      // the file is created.
      if (file.exists())
      {
         file.setContents(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, false, null);
      }
      else
      {
         file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
      }
      return file;
   }

   private static String read(IFile file) throws GenerationException
   {
      // try-with-resources closes the stream whether reading succeeds or not.
      try (InputStream in = file.getContents())
      {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      catch (CoreException | IOException e)
      {
         // Both kinds of failure become a GenerationException with the original as its cause.
         throw new GenerationException(e.getMessage(), e);
      }
   }

   /** The caller's change that creates a new file. */
   private static final class CreateFile extends ResourceChange
   {
      /**
       * The change targets this file and writes the given contents to it.
       */
      private final IFile _file;
      private final String _contents;

      CreateFile(IFile file, String contents)
      {
         _file = file;
         _contents = contents;
      }

      @Override
      protected IResource getModifiedResource()
      {
         return _file;
      }

      @Override
      public String getName()
      {
         return "Create " + _file.getName();
      }

      /**
       * Always returns an empty status, which means OK.
       */
      @Override
      public RefactoringStatus isValid(IProgressMonitor pm)
      {
         return new RefactoringStatus();
      }

      @Override
      public Change perform(IProgressMonitor pm) throws CoreException
      {
         // Writes the file through the shared helper, so an existing file would be overwritten.
         createFile(_file, _contents);
         // Returning null means the change offers no undo.
         return null;
      }
   }
}
