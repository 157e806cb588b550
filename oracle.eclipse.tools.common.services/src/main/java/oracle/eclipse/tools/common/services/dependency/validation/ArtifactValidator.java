/*
 * Reports unresolved artifact references in a single workspace file as validation messages. The
 * resource-based validate screens the resource and project preferences, runs the sequential event
 * manager's commands for the current event, and hands the file's resource artifact to
 * validateReferences. That method walks references recursively, following targets defined by the
 * referring source and virtual child artifacts. It passes each missing reference to
 * reportMissingReference, which opens the file's structured model for read to place a message at
 * every location of that reference within the file. All messages go into the one ValidationResult
 * returned.
 */
package oracle.eclipse.tools.common.services.dependency.validation;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactControllerFactory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IVirtualArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeReference;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.resources.internal.SequentialEventManager;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.project.facet.core.util.internal.ProgressMonitorUtil;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Creates messages for missing artifacts, i.e. artifact references
 * which remain unresolved.
 */
public class ArtifactValidator
extends AbstractValidator
implements IValidator
{
    /**
     * This IValidator entry point reports nothing; messages come only from the resource-based
     * overload below.
     */
    @Override
    public void validate( IValidationContext helper, IReporter reporter ) throws ValidationException
    {
    }

    @Override
    public ValidationResult validate( final IResource resource,
                                      final int kind,
                                      final ValidationState state,
                                      final IProgressMonitor monitor)
    {
        final Activator activator = Activator.getDefault();

        // A null result rather than an empty one is returned when the plug-in is not active, the
        // resource is not a file, validation is disabled for its project, or no event manager
        // exists.
        if ( activator == null )
        {
            return null;
        }

        // Restricting validation to files is what lets validateReferences cast the resource to
        // IFile.
        if ( resource == null || resource.getType() != IResource.FILE )
        {
            return null;
        }

        if ( activator.getPreferences().getProjectPreferences( resource.getProject() ).isDisabled() )
        {
            return null;
        }
        
        final ArtifactController controller = ArtifactControllerFactory.getController();

        final SequentialEventManager eventManager = activator.getSequentialEventManager();
        if(eventManager == null)
        {
       	    return null;
        }

        // The event manager's commands for the current ticket are executed first, on one tick of
        // the caller's monitor, before the dependency model is queried.
        final int ticket = eventManager.getCurrentEvent();
        eventManager.executeCommands(ProgressMonitorUtil.submon(monitor,1), ticket);
 
        final ValidationResult vresult = new ValidationResult();
        final IReporter reporter = vresult.getReporter( monitor );

        // The file's artifact in the dependency model is the root of the recursive walk.
        final ResourceArtifact resourceArtifact =
            DependencyModelManager.getInstance().getModel().ensureResourceArtifact( resource );

        validateReferences( resourceArtifact, resource, controller, reporter );

        return vresult;
    }

    @Override
    public void cleanup( IReporter reporter )
    {
    }
    
    /**
     * Create messages for unresolved references in this artifact and transitively for
     * contained artifacts.
     * 
     * @param artifactEntity
     * @param resource
     * @param controller
     * @param reporter
     */
    protected void validateReferences( final IArtifact artifactEntity,
                                       final IResource resource,
                                       final ArtifactController controller,
                                       final IReporter reporter)
    {
        // Validate references in artifactEntity:
        final Set< IArtifactReference > refs = artifactEntity.getReferences();
        for(final IArtifactReference ref : refs)
        {
            if(ref.isMissing())
            {
                String msg = null;
                // Type references get the missing-type text and every other kind gets the
                // missing-resource text; NLS.bind fills the reference name into the bundle text,
                // so a reference named Foo replaces {0} with Foo.
                if(ref instanceof TypeReference)
                {
                    msg = NLS.bind(Messages.ArtifactValidator_missingType, ref.getName());
                }
                else
                {
                    msg = NLS.bind(Messages.ArtifactValidator_missingResource, ref.getName());
                }
                // The cast holds because validate only proceeds for FILE resources; messages found
                // in nested artifacts are still placed in this top-level file.
                reportMissingReference( ref, (IFile) resource, reporter, msg);
            }
            else
            {
                // Contained references exist in references defined by source
                if(ref.isTargetDefinedByReferringSource())
                {
                    // Validate recursively in found target:
                    final IArtifact target = ref.getTargetArtifact();
                    // A null or missing target is skipped; only existing targets are searched for
                    // further unresolved references.
                    if(target != null && ! target.isMissing() )
                    {
                        validateReferences( target, resource, controller, reporter);
                    }
                }
            }
        }

        // Validate recursively in contained children:
        final Set< IArtifact > children = controller.getArtifactChildren(artifactEntity);
        for(final IArtifact child : children)
        {
            // Only virtual children are descended into, with the same file and reporter.
            if (child instanceof IVirtualArtifact)
            {
                validateReferences(child, resource, controller, reporter);
            }
        }
    }


    /**
     * Create a message for an unresolved reference at all locations of this reference
     * in the resource.
     * 
     * @param reference
     *           The reference which should be reported as missing.
     * @param file
     *           The resource, in which the markers are to be set.
     * @param reporter
     * 
     * @param msg
     *           A message displayed in the problems view.
     */
    protected void reportMissingReference( final IArtifactReference reference,
                                           final IFile file,
                                           final IReporter reporter,
                                           final String msg)
    {
        // search for a location of this reference
        final Set< IArtifactReferenceLocation > localLocations = new HashSet< IArtifactReferenceLocation >();
        // Locations in other resources, or locations with no resource location, are ignored, so
        // this file only gets messages for its own occurrences.
        for(final Iterator< IArtifactReferenceLocation > i = reference.getLocations().iterator(); i.hasNext();)
        {
            final IArtifactReferenceLocation location = i.next();
            final ResourceLocation rLoc = location.getResourceLocation();
            if(rLoc != null)
            {
                if(file.equals(rLoc.getResource()))
                {
                    localLocations.add(location);
                }
            }
        }
        // With no local location there is nothing to mark, so the structured model is never
        // opened.
        if(localLocations.isEmpty())
        {
            return;
        }

        final IModelManager manager = StructuredModelManager.getModelManager();
        if(manager == null)
        {
            return;
        }

          IStructuredModel m = null;

          try
            {
              // getModelForRead takes a read reference that the finally block releases on every
              // exit path, including the early return below.
              m = manager.getModelForRead(file);
                if(m == null)
                {
                    return;
                }
                final IStructuredDocument doc = m.getStructuredDocument();
                for(final IArtifactReferenceLocation location : localLocations)
                {
                    // One normal-severity message is created per local location. The range holds
                    // long values, so offset and length are only set when they are below
                    // Integer.MAX_VALUE and the int cast cannot wrap; an offset of 3000000000
                    // would leave the message's offset unset.
                    final IMessage message = new LocalizedMessage(IMessage.NORMAL_SEVERITY, msg, file);
                    // inform marker about location of reference within resource

                    if ( location.getResourceLocation().getRange().getOffset() < Integer.MAX_VALUE )
                    {
                        message.setOffset((int)location.getResourceLocation().getRange().getOffset());
                    }
                    if ( location.getResourceLocation().getRange().getLength() < Integer.MAX_VALUE )
                    {                    
                        message.setLength((int)location.getResourceLocation().getRange().getLength());
                    }
                    if ( doc != null)
                    {
                        final int lineNumber = doc.getLineOfOffset( message.getOffset() );
                        message.setLineNo(lineNumber + 1);
                    }
                    reporter.addMessage( this, message);
                }
            }
            catch ( CoreException ce )
            {
                // A failure to load the model is logged and ends reporting for this reference;
                // messages already added for earlier locations stay in the reporter.
                LoggingService.logException( Activator.getDefault(), ce );
            }
            catch ( IOException ioe )
            {
                LoggingService.logException( Activator.getDefault(), ioe );
            }
            finally
            {
                if(m != null)
                {
                    m.releaseFromRead();
                }
            }
        }
    }
