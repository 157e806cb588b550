/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.jst.jsf.context.IModelContext;

/**
 * The context of a metadata query.
 */
public interface IMetaDataDomainContext extends IModelContext
{
}
