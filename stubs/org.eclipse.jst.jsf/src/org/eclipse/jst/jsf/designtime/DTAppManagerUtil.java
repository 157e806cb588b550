/* Stand-in for org.eclipse.jst.jsf.core (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.designtime;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.designtime.internal.view.XMLViewDefnAdapter;

/**
 * Design-time application manager helpers.
 */
public final class DTAppManagerUtil
{
   private DTAppManagerUtil()
   {
   }

   /**
    * @param project
    * @param file
    * @return the XML view definition adapter of the file; null, as this host has no JSF
    *         design-time view handler
    */
   public static XMLViewDefnAdapter getXMLViewDefnAdapter(final IProject project, final IFile file)
   {
      return null;
   }
}
