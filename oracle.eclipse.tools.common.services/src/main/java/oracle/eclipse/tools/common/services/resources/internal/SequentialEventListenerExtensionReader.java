/*
 * Reads the contributions to the "sequentialEventListener" extension point once, in a static
 * initializer, and keeps them as an unmodifiable list of builders. Each builder holds the
 * contributor name, either a listener class or a listener factory class, and an optional
 * enablement expression. Every call to getListeners walks that list and builds new listener
 * instances. It keeps only those whose builder reports enabled and whose build returns non-null.
 * The LinkedHashSet keeps the order of the extensions and elements as they were read.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class SequentialEventListenerExtensionReader
{
    /**
     * Extension point id, looked up under the "oracle.eclipse.tools.common.services" namespace.
     */
    public final static String EXT_PT = "sequentialEventListener";

    /**
     * Filled exactly once when the class is loaded, so contributions added to the registry later
     * are not seen.
     */
    private static final List<SequentialEventListenerBuilder> sLISTENERS;

    static
    {
        // A CoreException or InvalidExtensionException skips only the element that caused it.
        List<SequentialEventListenerBuilder> listeners = new ArrayList<SequentialEventListenerBuilder>( 5 );

        Collection<IExtension> extensions =
            PluginUtil.findExtensions( "oracle.eclipse.tools.common.services", EXT_PT );

        for ( IExtension extension : extensions )
        {
            IConfigurationElement[] elems = extension.getConfigurationElements();
            for ( IConfigurationElement listenerElem : elems )
            {
                try
                {
                    // The contributor name is handed to the builder together with whichever class
                    // name is found below.
                    SequentialEventListenerBuilder builder = new SequentialEventListenerBuilder(
                        listenerElem.getContributor().getName() );

                    IConfigurationElement listenerClassElement =
                        PluginUtil.findOptionalElement( listenerElem, "listener-class" );
                    IConfigurationElement listenerFactoryElement = null;

                    // listener-class wins: the listener-factory child is looked up only when there
                    // is no listener-class, so an element with both uses the class and ignores the
                    // factory.
                    if ( listenerClassElement == null )
                    {
                        listenerFactoryElement =
                            PluginUtil.findOptionalElement( listenerElem, "listener-factory" );
                        if ( listenerFactoryElement == null )
                        {
                            // An element with neither listener-class nor listener-factory is
                            // reported and skipped.
                            PluginUtil.reportInvalildElement( extension, listenerElem );
                            continue;
                        }

                        builder.setListenerFactoryClass( PluginUtil.findRequiredAttribute(
                            listenerFactoryElement, "factory-class" ) );
                    }
                    else
                    {
                        builder.setListenerClass( PluginUtil.findRequiredAttribute(
                            listenerClassElement, "class-name" ) );
                    }

                    // read enablement expression
                    IConfigurationElement enablementElement =
                        PluginUtil.findOptionalElement( listenerElem, "enablement" );
                    Expression expression = null;

                    // Without an enablement child no expression is set, and isEnabled on the
                    // builder decides alone.
                    if ( enablementElement != null )
                    {
                        // A malformed expression makes perform throw CoreException, which drops
                        // the whole element through the catch below.
                        expression =
                            ExpressionConverter.getDefault().perform( enablementElement );

                        builder.setEnablementExpression(expression);
                    }

                    listeners.add( builder );
                }
                catch ( CoreException ce )
                {
                    LoggingService.logException( "oracle.eclipse.tools.common.services", ce );
                }
                catch ( PluginUtil.InvalidExtensionException e )
                {
                    LoggingService.logException( "oracle.eclipse.tools.common.services", e );
                }
            }
        }

        // The list is frozen so later readers share it without locking; it holds every element
        // that was read without a failure.
        sLISTENERS = Collections.unmodifiableList( listeners );
    }

    /**
     * Returns a new, mutable set on every call, so callers get fresh listener instances each time,
     * not shared ones.
     */
    public static Set<ISequentialResourceChangeEventListener> getListeners()
    {
        // Sized to the number of builders, which is the largest number of listeners it can hold.
        Set<ISequentialResourceChangeEventListener> listeners = new LinkedHashSet<ISequentialResourceChangeEventListener>( sLISTENERS.size() );

        for ( SequentialEventListenerBuilder builder : sLISTENERS )
        {
            try
            {
                // A CoreException from isEnabled or build is logged and skips only that builder,
                // so the others are still built.
                if (builder.isEnabled())
                {
                    ISequentialResourceChangeEventListener listener = builder.build();
                    // A null result from build is left out of the set, not added.
                    if ( listener != null )
                    {
                        listeners.add( listener );
                    }
                }
            }
            catch ( CoreException e )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", e );
            }
        }

        return listeners;
    }
}
