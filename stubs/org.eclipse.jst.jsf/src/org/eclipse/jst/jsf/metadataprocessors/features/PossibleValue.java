/* Stand-in for org.eclipse.jst.jsf.core (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.metadataprocessors.features;

/**
 * A value an attribute may take, with the text shown for it.
 */
public class PossibleValue
{
   private final String _value;
   private String _displayValue;

   /**
    * @param value
    */
   public PossibleValue(final String value)
   {
      _value = value;
   }

   public String getValue()
   {
      return _value;
   }

   /**
    * @return the display value; the value unless one was set
    */
   public String getDisplayValue()
   {
      return _displayValue != null ? _displayValue : _value;
   }

   public void setDisplayValue(final String displayValue)
   {
      _displayValue = displayValue;
   }
}
