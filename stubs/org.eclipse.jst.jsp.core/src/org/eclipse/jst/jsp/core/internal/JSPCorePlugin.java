/* Stand-in for org.eclipse.jst.jsp.core (WTP JSP core), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsp.core.internal;

/**
 * The JSP core plug-in; here a plain shared object.
 */
public class JSPCorePlugin
{
   private static final JSPCorePlugin INSTANCE = new JSPCorePlugin();

   /**
    * @return the shared instance
    */
   public static JSPCorePlugin getDefault()
   {
      return INSTANCE;
   }
}
