/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata;

/**
 * The root entity of a metadata model (a tag library).
 */
public interface Model extends Entity
{
}
