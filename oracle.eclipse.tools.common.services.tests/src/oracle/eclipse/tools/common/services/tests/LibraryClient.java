/*
 * Supplies the classpath container for whatever path it is asked for: a container named "Test
 * library" whose entries come from one jar with its source and javadoc archives in the test
 * bundle's containers/ folder. getClasspathEntries passes the three bundle-relative names to the
 * inherited maybeAddLibEntry, and getEntry turns such a name into a file URL.
 */
package oracle.eclipse.tools.common.services.tests;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.classpath.AbstractOepeClasspathContainer;
import oracle.eclipse.tools.common.services.classpath.AbstractOepeClasspathContainerFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * The test bundle's library container factory "test.lib", contributed to oepeClasspathContainer (see
 * plugin.xml): a jar with its source and javadoc archives, shipped in the test bundle's containers/ folder.
 */
public class LibraryClient extends AbstractOepeClasspathContainerFactory
{
   public IClasspathContainer create(IPath containerPath)
   {
      return new AbstractOepeClasspathContainer("Test library", containerPath)
      {
         public IClasspathEntry[] getClasspathEntries()
         {
            final List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
            // The list is built anew on each call, so the returned array holds whatever
            // maybeAddLibEntry added this time.
            maybeAddLibEntry(entries, "containers/lib.jar", "containers/lib-src.zip", "containers/lib-doc.zip");
            return entries.toArray(new IClasspathEntry[entries.size()]);
         }

         protected URL getEntry(String entry)
         {
            try
            {
               // toFileURL turns the bundle entry into a file: URL, extracting it to disk when the
               // bundle is packed, so the archive can be used as a plain file.
               return FileLocator.toFileURL(Platform.getBundle("oracle.eclipse.tools.common.services.tests").getEntry(entry));
            }
            catch (IOException e)
            {
               // An entry that cannot be made a file URL yields null rather than an exception.
               return null;
            }
         }
      };
   }
}
