package oracle.eclipse.tools.common.services.tests;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.StructuredModelManagerModelProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * A client's model provider for the content type "smfxml" (plugin.xml): records the files it is asked
 * for and answers SSE's model.
 */
public class ModelClient extends StructuredModelManagerModelProvider
{
   /**
    * This is a concurrent set because the provider is called from the plug-in's threads while
    * tests read it. Nothing here clears it, so each test looks only for its own files.
    */
   public static final Set<IFile> READ = ConcurrentHashMap.newKeySet();

   @Override
   public IStructuredModel getModelForRead(IFile file) throws CoreException, IOException
   {
      // The file is recorded before delegating, so it counts as asked for even when SSE's read
      // throws.
      READ.add(file);
      return super.getModelForRead(file);
   }
}
