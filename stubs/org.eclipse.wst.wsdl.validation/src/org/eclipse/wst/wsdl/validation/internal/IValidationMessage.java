/* Stand-in for org.eclipse.wst.wsdl.validation (WTP WSDL validation), written for this project's build: only the members the project calls. */
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationMessage
{
   int SEV_ERROR = 0;

   int SEV_WARNING = 1;

   /** SEV_ERROR or SEV_WARNING. */
   int getSeverity();

   String getMessage();
}
