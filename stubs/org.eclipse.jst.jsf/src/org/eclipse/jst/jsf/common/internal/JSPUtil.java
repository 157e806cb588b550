/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

/**
 * JSP content type helpers.
 */
public final class JSPUtil
{
   private static final String JSP_SOURCE = "org.eclipse.jst.jsp.core.jspsource"; //$NON-NLS-1$

   private JSPUtil()
   {
   }

   /**
    * @param contentTypeId
    * @return true if the content type is JSP source or one of its sub-types
    */
   public static boolean isJSPContentType(final String contentTypeId)
   {
      final IContentType jspType = Platform.getContentTypeManager().getContentType(JSP_SOURCE);
      final IContentType type = contentTypeId == null ? null : Platform.getContentTypeManager().getContentType(contentTypeId);
      return jspType != null && type != null && type.isKindOf(jspType);
   }
}
