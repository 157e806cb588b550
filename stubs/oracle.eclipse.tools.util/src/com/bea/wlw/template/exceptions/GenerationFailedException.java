/* Stand-in for the maker's template engine (com.bea.wlw.template), written for this project's build: only the members the project calls. */
package com.bea.wlw.template.exceptions;

/**
 * Thrown when a template cannot produce its output.
 */
public class GenerationFailedException extends Exception
{
   private static final long serialVersionUID = 1L;

   public GenerationFailedException(String message)
   {
      super(message);
   }

   public GenerationFailedException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
