/*
 * Serves both WST validator entry points: the resource-based validate and the legacy IValidator
 * validate that takes URIs. Both funnel each file into validateFile. validateFile gives every
 * delegate a fresh ValidationContext, runs the enabled ones under SafeRunner, gathers their
 * messages, and only then passes them to the reporter. The no-argument constructor takes its
 * delegates from the extension registry and gives each the shared problem catalogue. The other
 * constructor uses the given list exactly as passed.
 */
package oracle.eclipse.tools.common.services.confvalidation;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.catalogue.message.CataloguedMessage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Configuration validator implementation that invokes any 
 * validators contributed to the validation delegate extension point.
 */
@SuppressWarnings("restriction")
public class ConfigurationValidator extends AbstractValidator implements
        IValidator
{
    
    /**
     * Fixed at construction and read by both entry points.
     */
    private final List<? extends AbstractConfigValidationDelegate> _delegates;
    
    /**
     * Create a new configuration validator
     */
    public ConfigurationValidator()
    {
        _delegates = ValidationDelegateExtensionRegistry.INSTANCE.getExtensions();
        for (AbstractConfigValidationDelegate delegate : _delegates)
        {
            // Every delegate gets the same catalogue object; the first call builds it and loads
            // all problem factories.
            delegate.setCatalogue(ProblemCatalogueInstance.getInstance());
       }
    }
    
    /**
     * Create a new instance of this validation with the explicit validation delegates.
     * 
     * @param delegates
     */
    public ConfigurationValidator(final List<? extends AbstractConfigValidationDelegate> delegates)
    {
        // No catalogue is set here, so each delegate keeps whatever catalogue it already holds.
        _delegates = delegates;
    }

    public ValidationResult validate(final IResource resource, final int kind,
            final ValidationState state,
            final IProgressMonitor monitor)
    {
        ValidationResult vr = new ValidationResult();
        // Folders, projects and other non-file resources yield an empty result.
        if (resource != null && resource instanceof IFile) {
            final IReporter reporter = vr.getReporter(monitor);
            try
            {
                validateFile((IFile) resource, reporter);
            }
            catch (ValidationException e)
            {
                // The result is still returned below, holding whatever the reporter had received
                // before the exception.
                e.printStackTrace();
            }
        }
        return vr;
    }

    private void validateFile(final IFile resource, final IReporter reporter)
            throws ValidationException 
    {
        // Messages are collected first and reported together, so the reporter sees nothing until
        // every delegate has finished.
        final List<CataloguedMessage> messages = new ArrayList<CataloguedMessage>();
        for (final AbstractConfigValidationDelegate delegate : _delegates)
        {
            // SafeRunner routes any exception from a delegate to handleException. A failing
            // delegate is logged, adds no messages, and the remaining delegates still run.
            SafeRunner.run(new ISafeRunnable() {

                public void run() throws Exception
                {
                    final ValidationContext context = new ValidationContext(
                            resource);
                    // isEnabled defaults to false in the base class, so a delegate that does not
                    // override it never validates.
                    if (delegate.isEnabled(context)) 
                    {
                        messages.addAll(delegate
                                        .validate(context));
                    }
                }

                public void handleException(final Throwable exception) {
                    Activator
                    .getDefault()
                    .getLog()
                    .log(
                            new Status(
                                    IStatus.ERROR,
                                    "oracle.eclipse.tools.common.services",
                                    "Validator failed",
                                    exception));
                }
            });
        }
        for (final CataloguedMessage message : messages)
        {
            reporter.addMessage(this, message);
        }
    }

    /**
     * Nothing is held between validation runs, so there is nothing to release.
     */
    public void cleanup(final IReporter reporter)
    {
        // nothing
    }

    @SuppressWarnings("deprecation")
    public void validate(final IValidationContext helper, final IReporter reporter)
            throws ValidationException
    {
        final String[] uris = helper.getURIs();
        IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
        if (uris.length > 0)
        {
            IFile currentFile = null;
            // The cancel check is made before each file, so once the reporter is cancelled the
            // remaining URIs are skipped.
            for (int i = 0; i < uris.length && !reporter.isCancelled(); i++)
            {
                currentFile = wsRoot.getFile(new Path(uris[i]));
                // getFile returns a handle even for a path with no resource behind it; exists()
                // skips such paths.
                if (currentFile != null && currentFile.exists())
                {
                    validateFile(currentFile, reporter);
                }
            }
        }
    }
}
