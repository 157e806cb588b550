/* Stand-in for org.eclipse.wst.wsdl.validation (WTP WSDL validation), written for this project's build: only the members the project calls. */
package org.eclipse.wst.wsdl.validation.internal.eclipse;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;
import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;

/**
 * The WST validator of *.wsdl files (see plugin.xml): runs WSDLValidator on the file and reports each of its
 * messages as a marker of the validator's marker type, org.eclipse.wst.wsdl.validation.validationMarker. The
 * validation framework deletes the markers of the previous run.
 */
public class WSDLFileValidator extends AbstractValidator
{
   @Override
   public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor)
   {
      final ValidationResult result = new ValidationResult();
      if (resource.getType() != IResource.FILE || resource.getLocationURI() == null)
      {
         return result;
      }
      for (IValidationMessage m : WSDLValidator.getInstance().validate(resource.getLocationURI().toString())
         .getValidationMessages())
      {
         final ValidatorMessage message = ValidatorMessage.create(m.getMessage(), resource);
         message.setType(getParent().getMarkerId());
         message.setAttribute(IMarker.SEVERITY,
            m.getSeverity() == IValidationMessage.SEV_ERROR ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING);
         if (m.getLine() > 0)
         {
            message.setAttribute(IMarker.LINE_NUMBER, m.getLine());
         }
         result.add(message);
      }
      return result;
   }
}
