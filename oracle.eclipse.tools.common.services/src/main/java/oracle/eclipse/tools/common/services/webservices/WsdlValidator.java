package oracle.eclipse.tools.common.services.webservices;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;
import org.eclipse.wst.wsdl.validation.internal.IValidationReport;
import org.eclipse.wst.wsdl.validation.internal.eclipse.WSDLValidator;

public class WsdlValidator
{
    private static final String WSDL_VALIDATION_MARKER_ID = "org.eclipse.wst.wsdl.validation.validationMarker";
    private static final String FILE_PROTOCOL_NO_SLASH = "file:";
    private static final String FILE_PROTOCOL = FILE_PROTOCOL_NO_SLASH + "///";
    
    public static boolean hasErrors(IFile file)
    {
        try
        {
            // Check the result for the markers of severity ERROR.
            if (IMarker.SEVERITY_ERROR > file.findMaxProblemSeverity(WSDL_VALIDATION_MARKER_ID, true, IResource.DEPTH_ZERO))
            {
              return false;
            }
            
            // Any marker at error severity or above counts as an error; only this file is checked,
            // not its children.
            return true;
        }
        catch (CoreException ce)
        {
            LoggingService.logException("oracle.eclipse.tools.common.services", ce);
            return true;
        }
    }
    
    public static List<IStatus> validateWsdl(IFile file)
    {
        // Falls back from the local path to the location URI to the workspace path, so a URI is
        // always produced even for files outside the local file system. Only the local path
        // takes the file scheme; the workspace path takes the platform resource scheme.
        String locationString = null;
        if (file.getLocation() != null)
        {
            locationString = createURIForFilePath(file.getLocation().toString());
        }
        if (locationString == null && file.getLocationURI() != null)
        {
            locationString = file.getLocationURI().toString();
        }
        if (locationString == null)
        {
            locationString = "platform:/resource" + file.getFullPath().toString();
        }
        
        // Validate WSDL
        WSDLValidator wsdlValidator = WSDLValidator.getInstance();
        IValidationReport report = wsdlValidator.validate(locationString);
        List<IStatus> statusList = new ArrayList<IStatus>();
        if (report.hasErrors())
        {
            for (IValidationMessage message : report.getValidationMessages())
            {
                // Severity 0 marks an error in validation messages
                if (message.getSeverity() == IValidationMessage.SEV_ERROR)
                {
                    // Only error-severity messages are reported; warnings are dropped, and the
                    // list is empty when the report has no errors.
                    statusList.add(new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services", message.getMessage()));
                }
            }
        }
        
        return statusList;
    }
    
    private static String createURIForFilePath( String filePath )
    {
      String uri = filePath;
      
      // Input that already carries the "file:" scheme is returned unchanged.
      if ( !uri.startsWith( FILE_PROTOCOL_NO_SLASH ) )
      {
        while( uri.startsWith( "/" ) )
        {
          uri = uri.substring( 1 );
        }
        
        uri = FILE_PROTOCOL + uri;
      }
      
      return uri;
    }
}
