/*
 * Collects references from ".dmref" files into the dependency model. Each non-empty line becomes
 * either a referenced resource or a type reference, with a range that covers exactly that line.
 * Every resource passed in is also recorded in COLLECTED. A test can park one collect call for
 * "wait.dmref" on the gate latch, holding that collection open while it acts from another thread.
 * The static set and latches are shared by all instances and threads.
 */
package oracle.eclipse.tools.common.services.tests.dm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.AbstractSimpleCollectionParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.CollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client's collection participant: each line of a "*.dmref" file names a file of the same project
 * it refers to, or "type:" and a Java type name. Enabled for projects named "dm*" (plugin.xml).
 */
public class DmCollectionParticipant extends AbstractSimpleCollectionParticipant
{
   public static final String ID = "dm.collector";

   /** Every resource handed to collect. */
   public static final Set<IResource> COLLECTED = ConcurrentHashMap.newKeySet();

   /** When set, the next collect of a "wait.dmref" file blocks on it (until interrupted) after recording. */
   public static volatile CountDownLatch gate;
   /**
    * Counted down when a collect call takes the gate; with a count of one it opens on the first
    * such call and stays open afterwards.
    */
   public static final CountDownLatch REACHED_GATE = new CountDownLatch(1);

   @Override
   public void collect(IResourceCollectionContext resourceContext, IProgressMonitor monitor)
   {
      final IResource resource = resourceContext.getResource();
      // Recorded before the filter, so folders and files of any extension show up too.
      COLLECTED.add(resource);
      if (!(resource instanceof IFile) || !"dmref".equals(resource.getFileExtension()))
      {
         return;
      }
      // Resets this collector's record for the file before adding anything, so that record comes
      // from the lines read below.
      resourceContext.resetCollection(ID);
      final CollectionContext context = getContext();
      final IArtifact artifact = context.ensureResourceArtifact(resource);
      // Start of the current line in the text, advanced by the line length plus one for the "\n"
      // that split removed; for "a.txt\ntype:X" the ranges are (0,5) and (6,6).
      int offset = 0;
      for (String line : read((IFile) resource).split("\n"))
      {
         final ResourceLocation location = new ResourceLocation(resource, new Range(offset, line.length()));
         if (line.startsWith("type:"))
         {
            // substring(5) drops the "type:" prefix, so "type:X" refers to type X in this file's
            // project.
            context.addTypeReference(artifact, resource.getProject(), line.substring(5), location, false, ID);
         }
         else if (line.length() > 0)
         {
            // The line is a path relative to the project; blank lines add nothing but still
            // advance the offset.
            context.addReferencedResource(artifact, resource.getProject().getFile(line), false, location, (byte) 0, ID);
         }
         offset += line.length() + 1;
      }
      // The gate is read once into a local, so a concurrent reset between the check and the await
      // cannot change which latch is awaited.
      final CountDownLatch waitFor = gate;
      if (waitFor != null && "wait.dmref".equals(resource.getName()))
      {
         // Clearing the gate before blocking means only the first matching call waits; later calls
         // pass straight through.
         gate = null;
         REACHED_GATE.countDown();
         try
         {
            waitFor.await();
         }
         catch (InterruptedException e)
         {
            // Restores the interrupt flag for the caller; collect then returns normally.
            Thread.currentThread().interrupt();
         }
      }
   }

   /**
    * Reads the whole file as UTF-8; any failure, including a read error, becomes an unchecked
    * IllegalStateException.
    */
   private static String read(IFile file)
   {
      try (InputStream in = file.getContents(true))
      {
         final ByteArrayOutputStream out = new ByteArrayOutputStream();
         in.transferTo(out);
         return out.toString(StandardCharsets.UTF_8);
      }
      catch (Exception e)
      {
         throw new IllegalStateException(e);
      }
   }
}
