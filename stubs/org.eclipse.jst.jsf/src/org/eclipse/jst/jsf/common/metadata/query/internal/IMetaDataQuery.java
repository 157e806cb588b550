/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.query.internal;

/**
 * A query over metadata models.
 */
public interface IMetaDataQuery
{
}
