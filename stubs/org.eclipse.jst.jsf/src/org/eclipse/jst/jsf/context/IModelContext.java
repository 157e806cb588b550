/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A context in some model (a document position, a file...).
 */
public interface IModelContext extends IAdaptable
{
}
