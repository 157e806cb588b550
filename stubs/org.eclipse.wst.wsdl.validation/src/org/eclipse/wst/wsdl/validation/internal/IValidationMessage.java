/* Stand-in for org.eclipse.wst.wsdl.validation (WTP WSDL validation), written for this project's build: only the members the project calls. */
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationMessage
{
   int SEV_ERROR = 0;

   /** SEV_ERROR: this stand-in reports errors only. */
   int getSeverity();

   String getMessage();

   /** The line of the document the message is about, or 0 when it is about no line. */
   int getLine();
}
