/*
 * Checks WsdlValidator two ways: validateWsdl on files built from one WSDL template, and hasErrors
 * on a file after WST validation has run on it. The template's %s names the port type, while the
 * binding always refers to tns:Pinger. Filling in "Pinger" gives a sound file; any other name
 * leaves the binding's reference unresolved.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import oracle.eclipse.tools.common.services.webservices.WsdlValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.validation.ValidationFramework;
import org.junit.Test;

/**
 * WsdlValidator.validateWsdl answers the errors of a broken WSDL file and none for a sound one; hasErrors answers
 * from the markers that WST validation of the file leaves.
 */
public class WsdlValidatorTest
{
   /**
    * With %s as Pinger, the binding type tns:Pinger resolves; "Other" breaks that reference, which
    * gives the single error expected below.
    */
   private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:val'"
      + " targetNamespace='urn:val'><message name='ping'/>"
      + "<portType name='%s'><operation name='ping'><input message='tns:ping'/></operation></portType>"
      + "<binding name='b' type='tns:Pinger'/></definitions>";

   @Test
   public void brokenWsdlHasErrorsSoundOneNone() throws Exception
   {
      final IProject project = TestUtil.createProject("valWsdl");
      assertTrue(WsdlValidator.validateWsdl(file(project, "sound.wsdl", String.format(WSDL, "Pinger"))).isEmpty());

      final List<IStatus> errors = WsdlValidator.validateWsdl(file(project, "broken.wsdl", String.format(WSDL, "Other")));
      // Exactly one error, of ERROR severity, whose message names the unresolved tns:Pinger; the
      // message is also passed as the failure text.
      assertEquals(1, errors.size());
      assertEquals(IStatus.ERROR, errors.get(0).getSeverity());
      assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("tns:Pinger"));

      // Here the port type is sound, but its input refers to the undefined message tns:none.
      final IFile bad = file(project, "bad.wsdl", String.format(WSDL, "Pinger").replace("tns:ping'", "tns:none'"));
      TestUtil.createProject("valWsdlSeen").delete(true, null); // as in ConfigurationValidationTest
      ValidationFramework.getDefault().validate(bad, null);
      // The WST run above must have left error markers on the file for hasErrors to answer true.
      assertTrue(WsdlValidator.hasErrors(bad));
      // Rewriting the file with sound content (force true, no local history) and validating again
      // must clear those markers, so hasErrors turns false.
      bad.setContents(new ByteArrayInputStream(String.format(WSDL, "Pinger").getBytes("UTF-8")), true, false, null);
      ValidationFramework.getDefault().validate(bad, null);
      assertFalse(WsdlValidator.hasErrors(bad));
   }

   /**
    * Creates the named file at the project root with the content encoded as UTF-8.
    */
   private static IFile file(IProject project, String name, String content) throws Exception
   {
      final IFile file = project.getFile(name);
      file.create(new ByteArrayInputStream(content.getBytes("UTF-8")), true, null);
      return file;
   }
}
