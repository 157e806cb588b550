/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;

/**
 * Makes metadata queries. No metadata models are installed in this host, so the tag library
 * query finds nothing.
 */
public final class MetaDataQueryFactory
{
   private static final MetaDataQueryFactory INSTANCE = new MetaDataQueryFactory();

   private MetaDataQueryFactory()
   {
   }

   public static MetaDataQueryFactory getInstance()
   {
      return INSTANCE;
   }

   /**
    * @param context
    * @return a tag library domain query
    */
   @SuppressWarnings("unchecked")
   public <T extends IMetaDataQuery> T createQuery(final IMetaDataDomainContext context)
   {
      return (T) new ITaglibDomainMetaDataQuery()
      {
         public Model findTagLibraryModel(final String uri)
         {
            return null;
         }

         public Entity findTagEntity(final Model model, final String tagName)
         {
            return null;
         }

         public Entity findTagAttributeEntity(final Entity tagEntity, final String attributeName)
         {
            return null;
         }
      };
   }
}
