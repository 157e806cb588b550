/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.internal.StandardMetaDataFiles;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;

/**
 * Makes metadata queries. The tag library query answers from the contributed metadata files (see
 * StandardMetaDataFiles): a tag is a child entity of the model, an attribute a child entity of its tag.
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
            return StandardMetaDataFiles.getModel(uri);
         }

         public Entity findTagEntity(final Model model, final String tagName)
         {
            return findChild(model, tagName);
         }

         public Entity findTagAttributeEntity(final Entity tagEntity, final String attributeName)
         {
            return findChild(tagEntity, attributeName);
         }
      };
   }

   /**
    * @return the first child of the entity with the id, or null (also when there is no entity)
    */
   private static Entity findChild(final Entity entity, final String id)
   {
      if (entity != null)
      {
         for (final Entity child : entity.getChildEntities())
         {
            if (id.equals(child.getId()))
            {
               return child;
            }
         }
      }
      return null;
   }
}
