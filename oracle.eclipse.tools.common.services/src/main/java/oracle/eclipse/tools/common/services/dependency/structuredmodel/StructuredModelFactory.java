/*
 * Hands out visitable DOM models for workspace files, choosing the model provider from
 * modelProvider extensions. The entries are read once, during class initialisation, into an
 * ordered read-only set of ModelProviderBuilder objects. A caller gets a provider either by the
 * file's content type, with the structured model manager provider as fallback, or by an explicit
 * provider ID. The provider then loads a read model, which is wrapped in a VisitableDOMModel only
 * if it is a DOM model. Null is returned when no provider is found, or when the model is missing
 * or is not a DOM model.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.internal.VisitableDOMModel;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class StructuredModelFactory {

    private final static String EXT_PT = "modelProvider"; //$NON-NLS-1$

    /**
     * Built during static initialisation. LinkedHashSet keeps extension order, which decides which
     * builder wins a lookup. ModelProviderBuilder does not override equals, so every entry read is
     * kept.
     */
    private static final Set<ModelProviderBuilder> sMODEL_PROVIDER_BUILDERS =
        Collections.unmodifiableSet(readExtensionPoints());

    public static IVisitableDOMModel getVisitableModelForRead(IFile file) throws CoreException, IOException {
        IModelProvider provider = null;

        // Null when the file is inaccessible or has no content description. In that case no
        // builder matches and the default provider is used.
        IContentType cType = getContentType(file);

        // Every builder is checked and build runs for each match, so the last match in extension
        // order wins. For example, if entries A and then B both name the file's content type, A is
        // built, then B is built, and B's provider is used.
        for (ModelProviderBuilder builder : sMODEL_PROVIDER_BUILDERS)
        {
        	if (builder.getSupportedContentType() != null && builder.getSupportedContentType().equals(cType))
        	{
        		provider = builder.build();
        	}
        }

        if (provider == null)
		{
        	// Files with no matching content type are read through the shared structured model
        	// manager.
        	provider = getDefaultProvider();
		}

        return getModelFromProvider(provider,file);
    }

	public static IVisitableDOMModel getVisitableModelForRead(IFile file, String modelProvider) throws CoreException,
	        IOException {
		// An unknown or null ID gives a null provider, so the result is null.
		IModelProvider provider = getProvider(modelProvider);
		return getModelFromProvider(provider, file);
	}

	/**
	 * Returns null if provider is null or the model is not a DOM model; in that case the model is
	 * released, but the provider is not disposed here.
	 */
	private static IVisitableDOMModel getModelFromProvider(IModelProvider provider, IFile file) throws CoreException,
	        IOException {
		if (provider != null) {
			// Timing is taken only when performance tracing is on; the logged figure is the
			// nanoseconds spent in getModelForRead.
			long timestamp = 0;
			if (TraceOptions.APPXRAY_PERF) {
				timestamp = System.nanoTime();
			}

			IStructuredModel structuredModel = provider.getModelForRead(file);
			if (TraceOptions.APPXRAY_PERF) {
				StringBuilder sb = new StringBuilder(256);
				sb.append("StructuredModelFactory get model from ");
				sb.append(provider.getClass().getSimpleName());
				sb.append(" for ");
				sb.append(file.getName());
				sb.append(" in project ");
				sb.append(file.getProject().getName());
				sb.append(" with time ns, ");
				sb.append(System.nanoTime()-timestamp);
				TraceOptions.log(sb.toString());
			}
			if (structuredModel instanceof IDOMModel)
			{
				// The caller then disposes the model through the returned IVisitableDOMModel.
				return new VisitableDOMModel(provider, (IDOMModel) structuredModel);
			}
			else if (structuredModel != null)
			{
				// No wrapper is returned to release a model that is not a DOM model.
				structuredModel.releaseFromRead();
			}
		}
		return null;
	}

    /**
     * Gets the content type of the resource.
     */
    private static IContentType getContentType (IResource resource) throws CoreException
    {
    	// Only accessible resources of type FILE get a content type; folders, projects, missing
    	// files and null all give null.
    	if (resource != null && resource.isAccessible() &&
    		IResource.FILE == resource.getType()) {
            IContentDescription contentDesc = null;
            try
            {
                contentDesc = ((IFile)resource).getContentDescription();
            }
            catch (ResourceException re)
            {
                // retry if out of sync;
                IStatus status = re.getStatus();
                // An out-of-sync file is refreshed from disk once and read again, and a second
                // failure propagates. Any other resource error is rethrown.
                if (status != null && status.getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL)
                {
                    ((IFile)resource).refreshLocal(IResource.DEPTH_ZERO, null);
                    contentDesc = ((IFile)resource).getContentDescription();
                } else {
                    throw re;
                }
            }
            if (contentDesc != null) {
        	    return contentDesc.getContentType();
            }
    	}
        return null;
    }

	private static IModelProvider getProvider( String modelProviderID )
    {
        // Matching is by provider ID alone: content type and enablement are not checked, and the
        // first match in extension order wins.
        if (modelProviderID != null) {
    		for (ModelProviderBuilder builder : sMODEL_PROVIDER_BUILDERS)
    		{
    			if (modelProviderID.equals(builder.getProviderID())) {
    				return builder.build();
    			}
        	}
    	}
        return null;
    }

    /**
     * Reads every contribution to the modelProvider extension point and turns each valid entry
     * into a builder.
     */
    private static Set<ModelProviderBuilder> readExtensionPoints() {
        Set<ModelProviderBuilder> builders = new LinkedHashSet<ModelProviderBuilder>();

        Collection<IExtension> extensions = PluginUtil.findExtensions( "oracle.eclipse.tools.common.services",
                                                                       StructuredModelFactory.EXT_PT );
        for( IExtension extension: extensions ) {
            for (IConfigurationElement modelProviderElement : extension.getConfigurationElements()) {
                // A bad entry is logged and skipped, and the later entries are still read.
                try {
                    // The contributor's name is the plug-in through which the provider or factory
                    // class is later loaded.
                    ModelProviderBuilder builder = new ModelProviderBuilder(modelProviderElement.getContributor().getName());
                    builder.setProviderID(PluginUtil.findRequiredAttribute(modelProviderElement, "model-provider-id"));
                    // The value may be DEFAULT, which leaves the builder reachable only by ID.
                    builder.setContentType(PluginUtil.findRequiredAttribute(modelProviderElement, "content-type-id"));

                    {
                    	IConfigurationElement modelProviderClassElement =
                    		PluginUtil.findOptionalElement(modelProviderElement, "model-provider-class");
                    	IConfigurationElement modelProviderFactoryElement = null;
                    	// model-provider-class takes precedence, and the factory element is looked
                    	// up only when the class element is absent. This way a builder never
                    	// receives both, and neither setter throws its IllegalStateException.
                    	if (modelProviderClassElement == null) {
                    		modelProviderFactoryElement =
                    			PluginUtil.findOptionalElement(modelProviderElement, "model-provider-factory");
                    	}
                    	if (modelProviderFactoryElement != null) {
                    	    builder.setProviderFactoryClass(PluginUtil.findRequiredAttribute(modelProviderFactoryElement,
                                                                                             "factory-class"));
                    	} else if (modelProviderClassElement != null) {
                            builder.setProviderClass(PluginUtil.findRequiredAttribute(modelProviderClassElement,
                                                                                      "class-name"));
                        } else {
                        	PluginUtil.reportInvalildElement(extension, modelProviderElement);
                            // An entry with no class and no factory is reported and skipped;
                            // the remaining entries of the same extension are still read.
                            continue;
                        }
                    }

                    {
                    	IConfigurationElement enablementElement = PluginUtil.findOptionalElement(modelProviderElement, "enablement");
                    	Expression expression = null;
        				if (enablementElement != null) {
        					// The enablement child is converted here, so a malformed expression
        					// raises CoreException and that entry is logged and dropped.
        					expression = ExpressionConverter.getDefault().perform(enablementElement);
        					builder.setEnablementExpression(expression);
        				}
        			}

                    builders.add(builder);
                }
                catch (CoreException ce) {
                    LoggingService.logException( "oracle.eclipse.tools.common.services", ce);
                }
                catch (PluginUtil.InvalidExtensionException e) {
                    LoggingService.logException( "oracle.eclipse.tools.common.services", e);
                }
            }
        }
        return builders;
    }

    /**
     * Returns a new provider on each call; its dispose does nothing.
     */
    private static IModelProvider getDefaultProvider()
    {
        return new StructuredModelManagerModelProvider();
    }
}
