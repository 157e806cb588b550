/*
 * Reads every dataSource extension contributed to the services plugin once, when the class is
 * first loaded, into a fixed list holding one DataSourceBuilder per configuration element.
 * Enablement expressions are converted at load time but evaluated on every call to getDataSources,
 * so the returned set can change between calls. Each call runs build again for every enabled
 * builder. Elements that fail to read are logged and skipped.
 */
package oracle.eclipse.tools.common.services.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class DataSourceExtensionReader {
    
    public static final String EXT_PT = "dataSource";
    /**
     * Unmodifiable once the static block ends; builders are listed in the order their extensions
     * and elements were found.
     */
    private static final List<DataSourceBuilder> sDATA_SOURCE_BUILDERS;
    
    //Read the extensions into memory
    //Then, evaluate each of the enablement expressions lazily
    static {
        final List<DataSourceBuilder> dataSources = new ArrayList<DataSourceBuilder>( 3 );
        final Collection<IExtension> extensions = PluginUtil.findExtensions("oracle.eclipse.tools.common.services", "dataSource");
        for (final IExtension extension : extensions)
        {
            for (final IConfigurationElement dataSourceElem : extension.getConfigurationElements()) {
                // A failure skips only the element that caused it.
                try {
                    // The contributor's name serves as the plugin ID that loads the class, so the
                    // class is looked up through the declaring plugin.
                    final DataSourceBuilder builder = new DataSourceBuilder(dataSourceElem.getContributor().getName());
                    builder.setDataSourceClass(PluginUtil.findRequiredAttribute(dataSourceElem, "class-name"));
                    builder.setIsfactory(PluginUtil.findRequiredAttribute(dataSourceElem, "is-factory"));
                    
                    IConfigurationElement enablementElement = PluginUtil.findOptionalElement(dataSourceElem, "enablement");
                    Expression expression = null;
                    
                    if (enablementElement != null){
                        // ExpressionConverter throws CoreException for a malformed enablement
                        // element; the catch below then drops the whole element, not just its
                        // expression.
                        expression = ExpressionConverter.getDefault().perform(enablementElement);
                        builder.setEnablementExpression(expression);
                    }  
                    dataSources.add(builder);
                } catch (final CoreException ce) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", ce);
                } catch (final PluginUtil.InvalidExtensionException e) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
            }
        }
        sDATA_SOURCE_BUILDERS = Collections.unmodifiableList( dataSources );
    }
    
    public static Set<IDataSource> getDataSources() {
        // Keeps builder order, and data sources that are equal by their own equals collapse into
        // one.
        final Set<IDataSource> dataSources = new LinkedHashSet<IDataSource>( sDATA_SOURCE_BUILDERS.size() );
        for ( final DataSourceBuilder builder : sDATA_SOURCE_BUILDERS ) {
            try {
                if ( builder.isEnabled() ) {
                    // build can return null after logging; such a data source is left out.
                    final IDataSource dataSource = builder.build();
                    if ( dataSource != null ) {
                        dataSources.add( dataSource );
                    }
                }
            } catch (final CoreException e) {
                LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
        }
        return dataSources;
    }

}
