/* Stand-in for org.eclipse.jst.jsf.common.runtime (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.runtime.internal.view.model.common;

/**
 * A tag of a view definition.
 */
public interface ITagElement
{
}
