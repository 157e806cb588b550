/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.context.resolver.IContextResolver;

/**
 * Resolves the workspace resource of a context.
 */
public interface IWorkspaceContextResolver extends IContextResolver
{
   /**
    * @return the project of the context's resource
    */
   IProject getProject();

   /**
    * @return the resource of the context
    */
   IResource getResource();
}
