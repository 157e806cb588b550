/* Stand-in for org.eclipse.wst.wsdl.validation (WTP WSDL validation), written for this project's build: only the members the project calls. */
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationReport
{
   /** True when any message has severity SEV_ERROR. */
   boolean hasErrors();

   IValidationMessage[] getValidationMessages();
}
