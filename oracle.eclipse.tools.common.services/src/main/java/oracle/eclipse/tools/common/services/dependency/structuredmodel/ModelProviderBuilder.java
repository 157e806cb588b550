/*
 * Holds the settings of one model provider entry and turns them into an IModelProvider. The
 * provider comes either from a class instantiated by name, or from a factory class whose public
 * static no-argument getModelProvider method is called by reflection. The setters allow only one
 * of these two sources. The builder also keeps the entry's ID, the content type it serves and an
 * optional enablement expression, which isEnabledFor evaluates against a resource.
 * StructuredModelFactory fills builders from extension data and calls build each time it needs a
 * provider.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

/**
 * This builder can be used to create an IModelProvider
 *
 * Used to build an IModelProvider from the model provider
 * extension point "oracle.eclipse.tools.common.services.modelProvider"
 */
public class ModelProviderBuilder {

	/**
	 * At most one of these two names is non-null. Each setter rejects the other kind, and build
	 * requires at least one.
	 */
	private String providerClassName = null;
    private String providerFactoryClassName = null;

	/**
	 * Name of the contributing plug-in; provider and factory classes are loaded through it.
	 */
	private final String pluginID;

	private Expression expression = null;

	private String providerID = null;

	/**
	 * Null when the entry was registered with DEFAULT, or when the content type manager does not
	 * know the given ID.
	 */
	private IContentType contentType = null;

	/**
	 * @param pluginID
	 */
	public ModelProviderBuilder (String pluginID)
	{
		super();
		this.pluginID = pluginID;
	}

	public IModelProvider build()
	{
		// With neither a class nor a factory set, no provider can be made, so build throws
		// IllegalStateException instead of returning null.
		if (providerClassName == null && providerFactoryClassName == null) {
	        throw new IllegalStateException("Exactly one of provider-class or provider-factory is allowed");
		}

	    IModelProvider mp = null;
        if (providerClassName != null) {
            // A null result from instantiation is logged and returned as is; build does not throw
            // on this path.
            mp = PluginUtil.instantiate(pluginID, providerClassName, IModelProvider.class);
            if (mp == null) {
                LoggingService.logError( "oracle.eclipse.tools.common.services",
                                         "Unable to instantiate " +
                                         providerClassName + " for plugin "+pluginID);
            }
        } else {
            // If the factory class cannot be loaded, build returns null without logging anything
            // here.
            Class providerFactoryClass = PluginUtil.loadClass(pluginID, providerFactoryClassName);
            if (providerFactoryClass != null) {
                try
                {
                    Method getModelProviderMethod = providerFactoryClass.getMethod("getModelProvider");
                    // getMethod finds only public methods and invoke is called with a null target,
                    // so getModelProvider must be public, static and take no parameters. A
                    // non-static method makes invoke throw NullPointerException.
                    Object provider = getModelProviderMethod.invoke(null);
                    // A null or wrongly typed result is logged, and build returns null.
                    if (provider instanceof IModelProvider) {
                        mp = (IModelProvider) provider;
                    }
                    else {
                        LoggingService.logError("oracle.eclipse.tools.common.services",
                                                providerFactoryClassName
                                                + "#getModelProvider() did not return an instance of ModelProvider");

                    }
                }
                catch (NoSuchMethodException e)
                {
                    // Each reflection failure is logged, and build returns null instead of
                    // throwing.
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
                catch (IllegalAccessException e)
                {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
                catch (InvocationTargetException e)
                {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
            }
        }
		return mp;
	}

	public ModelProviderBuilder setProviderID (String providerID)
	{
		// Returns this so that calls can be chained.
		this.providerID = providerID;
		return this;
	}

	public String getProviderID()
	{
		return this.providerID;
	}

	public ModelProviderBuilder setProviderClass (String providerClassName)
	{
        // Calling this after setProviderFactoryClass throws; calling it twice just replaces the
        // name.
        if (providerFactoryClassName != null) {
            throw new IllegalStateException("Exactly one of provider-class or provider-factory is allowed");
        }
        this.providerClassName = providerClassName;
		return this;
	}

	public ModelProviderBuilder setProviderFactoryClass (String providerFactoryClassName)
	{
        // Calling this after setProviderClass throws, which mirrors the check in setProviderClass.
        if (providerClassName != null) {
            throw new IllegalStateException("Exactly one of provider-class or provider-factory is allowed");
        }
        this.providerFactoryClassName = providerFactoryClassName;
        return this;
	}

	public ModelProviderBuilder setEnablementExpression (Expression expression)
	{
		this.expression = expression;
		return this;
	}

	public boolean isEnabledFor (IResource resource) throws CoreException
	{
		// With no enablement expression, the provider applies to every resource.
		if (expression == null)
		{
			return true;
		}

		// The resource becomes the default variable that the expression tests. Plug-in activation
		// is allowed so that property testers from inactive plug-ins can run.
		EvaluationContext evalContext = new EvaluationContext(null, resource);
		evalContext.setAllowPluginActivation(true);

    	// Both FALSE and NOT_LOADED count as not enabled.
    	if (EvaluationResult.TRUE == expression.evaluate(evalContext))
		{
			return true;
		}
		return false;
	}

	public ModelProviderBuilder setContentType (String id)
	{
		// DEFAULT leaves the content type null. StructuredModelFactory never picks a null-typed
		// builder by content type, so such an entry can be reached only by its ID.
		if ("DEFAULT".equals(id)) {
			contentType = null;
		} else {
			IContentTypeManager mgr = Platform.getContentTypeManager();
			contentType = mgr.getContentType(id);
		}

		return this;
	}

	public IContentType getSupportedContentType()
	{
		return this.contentType;
	}

}
