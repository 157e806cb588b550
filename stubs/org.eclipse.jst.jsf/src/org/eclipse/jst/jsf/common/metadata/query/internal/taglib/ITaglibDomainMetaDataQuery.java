/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.query.internal.taglib;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.query.internal.IMetaDataQuery;

/**
 * Queries tag library metadata.
 */
public interface ITaglibDomainMetaDataQuery extends IMetaDataQuery
{
   Model findTagLibraryModel(String uri);

   Entity findTagEntity(Model model, String tagName);

   Entity findTagAttributeEntity(Entity tagEntity, String attributeName);
}
