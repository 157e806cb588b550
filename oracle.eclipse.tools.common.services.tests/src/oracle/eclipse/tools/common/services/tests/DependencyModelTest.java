package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.content;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.flush;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.referrers;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.tests.dm.DmCollectionParticipant;
import oracle.eclipse.tools.common.services.tests.dm.DmDiscoveryParticipant;
import oracle.eclipse.tools.common.services.tests.dm.DmUnmatchedParticipant;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

/**
 * The dependency model as a client sees it: the test bundle contributes a collection participant
 * that records, for each line of a "*.dmref" file, a reference to the file (or Java type) it names.
 */
public class DependencyModelTest
{
   /** A1: adding, changing, moving and deleting files updates the model without any call. */
   @Test
   public void followsWorkspaceChanges() throws Exception
   {
      // Arguments after the name alternate file name and content.
      final IProject project = createProject("dmA1", "a.dmref", "b.txt\n", "b.txt", "", "c.txt", "");
      final IFile a = project.getFile("a.dmref");
      final IFile b = project.getFile("b.txt");
      final IFile c = project.getFile("c.txt");
      // Referrers are given as full workspace paths.
      waitUntil("reference recorded", () -> referrers(b).contains("/dmA1/a.dmref"));

      a.setContents(content("c.txt\n"), true, false, null);
      // A single content change must both add the new reference and drop the old one.
      waitUntil("reference changed", () -> referrers(c).contains("/dmA1/a.dmref") && referrers(b).isEmpty());

      // A relative destination is resolved against the file's parent, so the file stays in the
      // project root.
      a.move(new Path("moved.dmref"), true, null);
      waitUntil("reference moved", () -> referrers(c).equals(Collections.singleton("/dmA1/moved.dmref")));

      project.getFile("moved.dmref").delete(true, null);
      // Deleting the file removes its references and its artifact.
      waitUntil("reference removed", () -> referrers(c).isEmpty()
            && model().queryArtifactByPath(new Path("/dmA1/moved.dmref")) == null);
   }

   /**
    * A2: the discovery and collection participants contributed by a client run for the files, also
    * when elements before them in the same contribution are not well formed (plugin.xml).
    */
   @Test
   public void runsContributedParticipants() throws Exception
   {
      // The "dmA2" name matches the participants' enablement.
      final IFile file = createProject("dmA2", "x.txt", "").getFile("x.txt");
      waitUntil("file collected", () -> DmCollectionParticipant.COLLECTED.contains(file));
      // No wait: by the time collection has seen the file, discovery must already have seen it.
      assertTrue(DmDiscoveryParticipant.DISCOVERED.contains(file));
   }

   /** Participants whose enablement or dependent technologies do not match the project are not run. */
   @Test
   public void skipsParticipantsThatDoNotMatchTheProject() throws Exception
   {
      // "nodmA2" does not match the participants' enablement.
      final IFile other = createProject("nodmA2", "x.txt", "").getFile("x.txt");
      // Pending events are processed first, so the checks below fail if a participant runs late,
      // instead of passing because nothing has run yet.
      flush();
      assertFalse(DmCollectionParticipant.COLLECTED.contains(other));
      assertFalse(DmDiscoveryParticipant.DISCOVERED.contains(other));
      // This participant matches no project, so it must never have collected a file.
      assertTrue(DmUnmatchedParticipant.COLLECTED.isEmpty());
   }

   /** A3: executeCommands brings the model up to date on the calling thread. */
   @Test
   public void flushesPendingEvents() throws Exception
   {
      final IProject project = createProject("dmA3", "a.dmref", "b.txt\n", "b.txt", "");
      // No wait is needed: flush runs the pending commands on this thread.
      flush();
      assertEquals(Collections.singleton("/dmA3/a.dmref"), referrers(project.getFile("b.txt")));
   }

   /** A4: refresh rebuilds the model from the workspace. */
   @Test
   public void refreshRebuildsTheModel() throws Exception
   {
      final IProject project = createProject("dmA4", "a.dmref", "b.txt\n", "b.txt", "");
      final IFile b = project.getFile("b.txt");
      waitUntil("reference recorded", () -> !referrers(b).isEmpty());
      // References are removed in the model without a workspace event, so only refresh can bring
      // them back.
      model().queryArtifactByPath(project.getFile("a.dmref").getFullPath()).removeReferences();
      assertTrue(referrers(b).isEmpty());

      DependencyModelManager.getInstance().refresh(new NullProgressMonitor());
      // Checked at once: refresh rebuilds on the calling thread.
      assertEquals(Collections.singleton("/dmA4/a.dmref"), referrers(b));
   }

   /** A5: the model answers queries by path, owner, name and type, referred artifact and types. */
   @Test
   public void answersQueries() throws Exception
   {
      final IProject project = createProject("dmA5", "a.dmref", "type:dm.Foo\nb.txt\n", "b.txt", "");
      final IFile b = project.getFile("b.txt");
      waitUntil("references recorded", () -> !referrers(b).isEmpty()
            && !model().queryArtifactsByTypes(Collections.singleton(TypeArtifact.TYPE), project).isEmpty());
      final ResourceArtifact a = model().ensureResourceArtifact(project.getFile("a.dmref"));
      assertSame(a, model().queryArtifactByPath(new Path("/dmA5/a.dmref")));
      final ResourceArtifact projectArtifact = model().queryArtifactByPath(project.getFullPath());
      // Type artifacts are owned by the project's artifact and named by the fully qualified type
      // name.
      final IArtifact type = model().queryArtifactsByOwnerNameAndType(projectArtifact, "dm.Foo", TypeArtifact.TYPE);
      assertTrue(model().queryArtifactsByOwner(projectArtifact).containsAll(Set.of(a, type)));
      assertEquals(Collections.singleton(type), model().queryArtifactsByTypes(Collections.singleton(TypeArtifact.TYPE), project));
      final Set<IArtifactReference> references = model().queryArtifactsByReferredArtifact(model().ensureResourceArtifact(b));
      assertEquals(1, references.size());
      assertEquals(a, references.iterator().next().getOwner());
   }

   /** A7: resources, compilation units and Java types adapt to their artifacts. */
   @Test
   public void adaptsResourcesAndJavaTypesToArtifacts() throws Exception
   {
      // "src" is the source root, so src/dm/Foo.java resolves as type dm.Foo.
      final IProject project = createProject("dmA7", new String[] { JavaCore.NATURE_ID },
            ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>",
            "src/dm/Foo.java", "package dm; public class Foo {}", "a.dmref", "type:dm.Foo\n");
      final IType type = JavaCore.create(project).findType("dm.Foo");
      // the type artifact is added at once, the files' artifacts when the collection's transaction commits
      waitUntil("project collected", () -> type.getAdapter(IArtifact.class) != null
            && model().queryArtifactByPath(new Path("/dmA7/a.dmref")) != null);
      assertEquals(model().queryArtifactsByOwnerNameAndType(model().queryArtifactByPath(project.getFullPath()),
            "dm.Foo", TypeArtifact.TYPE), type.getAdapter(IArtifact.class));
      final IArtifact unit = type.getCompilationUnit().getAdapter(IArtifact.class);
      assertSame(model().queryArtifactByPath(new Path("/dmA7/src/dm/Foo.java")), unit);
      assertSame(model().queryArtifactByPath(new Path("/dmA7/a.dmref")), project.getFile("a.dmref").getAdapter(IArtifact.class));
   }

   /**
    * A13: references from one artifact to one target merge their locations and know when the target
    * is missing; a type artifact leaves the model with its last reference.
    */
   @Test
   public void referencesMergeTrackMissingTargetsAndCountTypeUses() throws Exception
   {
      // b.txt is named twice and not created, so there is one reference with two locations and a
      // missing target.
      final IProject project = createProject("dmA13", "a.dmref", "type:dm.Gone\nb.txt\nb.txt\n");
      final IFile b = project.getFile("b.txt");
      waitUntil("references recorded", () -> !referrers(b).isEmpty()
            && !model().queryArtifactsByTypes(Collections.singleton(TypeArtifact.TYPE), project).isEmpty());
      final Set<IArtifactReference> references = model().queryArtifactsByReferredArtifact(model().ensureResourceArtifact(b));
      assertEquals(1, references.size());
      final IArtifactReference reference = references.iterator().next();
      assertEquals(2, reference.getLocations().size());
      assertTrue(reference.isMissing());
      b.create(content(""), true, null);
      // isMissing follows the workspace at once, without waiting for the model.
      assertFalse(reference.isMissing());

      final ResourceArtifact projectArtifact = model().queryArtifactByPath(project.getFullPath());
      assertNotNull(model().queryArtifactsByOwnerNameAndType(projectArtifact, "dm.Gone", TypeArtifact.TYPE));
      // Dropping the type line removes the last reference to dm.Gone, which removes its artifact.
      project.getFile("a.dmref").setContents(content("b.txt\n"), true, false, null);
      waitUntil("type artifact removed",
            () -> model().queryArtifactsByOwnerNameAndType(projectArtifact, "dm.Gone", TypeArtifact.TYPE) == null);
   }

   /** A reference added while another thread copies an artifact's references waits for the copy. */
   @Test
   public void referencesAreCopiedWhileNoneIsAdded() throws Exception
   {
      // Built directly, outside the model; a.txt is never created.
      final ResourceArtifact artifact = new ResourceArtifact(createProject("dmCopy").getFile("a.txt"));
      final FutureTask<Set<IArtifactReference>> copy = new FutureTask<Set<IArtifactReference>>(artifact::getReferences);
      final Thread reader = new Thread(copy);
      final CountDownLatch copying = new CountDownLatch(1);
      final CountDownLatch added = new CountDownLatch(1);
      // the copy hashes the references; the first hash on the reader waits up to 2 s for another reference
      final InvocationHandler handler = (proxy, method, args) -> {
         // Only the first hashCode on the reader blocks, so the writer and all later hashing run
         // freely.
         if (method.getName().equals("hashCode") && Thread.currentThread() == reader && copying.getCount() > 0)
         {
            copying.countDown();
            // If addReference waits for the copy, added is never counted down during the copy, and
            // the 2 s timeout lets the reader finish.
            added.await(2, TimeUnit.SECONDS);
         }
         // Identity hash and equals make every proxy a distinct reference in a set.
         return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
               : Boolean.valueOf(method.getName().equals("equals") && proxy == args[0]);
      };
      final Supplier<IArtifactReference> reference = () -> (IArtifactReference) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { IArtifactReference.class }, handler);
      // Two references exist before the copy starts.
      artifact.addReference(reference.get());
      artifact.addReference(reference.get());
      reader.start();
      // Continues only once the reader is inside the copy.
      copying.await();
      final Thread writer = new Thread(() -> {
         artifact.addReference(reference.get());
         added.countDown();
      });
      writer.start();
      // 2 shows the writer's reference did not get into the copy made while it was adding.
      assertEquals(2, copy.get().size());
      writer.join();
      // The writer's reference is kept once the copy is done.
      assertEquals(3, artifact.getReferences().size());
   }
}
