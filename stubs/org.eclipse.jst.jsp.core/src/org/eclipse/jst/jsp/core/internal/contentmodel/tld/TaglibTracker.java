/* Stand-in for org.eclipse.jst.jsp.core (WTP JSP core), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsp.core.internal.contentmodel.tld;

/**
 * One taglib directive of a JSP document: its prefix and tag library URI.
 */
public class TaglibTracker
{
   private final String _prefix;
   private final String _uri;

   /**
    * @param prefix
    * @param uri
    */
   public TaglibTracker(final String prefix, final String uri)
   {
      _prefix = prefix;
      _uri = uri;
   }

   public String getPrefix()
   {
      return _prefix;
   }

   public String getURI()
   {
      return _uri;
   }
}
