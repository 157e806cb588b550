/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;

/**
 * Makes metadata query contexts.
 */
public final class MetaDataQueryContextFactory
{
   private static final MetaDataQueryContextFactory INSTANCE = new MetaDataQueryContextFactory();

   private MetaDataQueryContextFactory()
   {
   }

   public static MetaDataQueryContextFactory getInstance()
   {
      return INSTANCE;
   }

   /**
    * @param file
    * @return a tag library domain context for the file; it adapts to the file
    */
   public IMetaDataDomainContext createTaglibDomainModelContext(final IFile file)
   {
      return new IMetaDataDomainContext()
      {
         public <T> T getAdapter(final Class<T> adapter)
         {
            return adapter.isInstance(file) ? adapter.cast(file) : null;
         }
      };
   }
}
