/*
 * Reads the concurrencyCommand extension point once, when the class is first loaded, and turns
 * each contributed element into a ConcurrencyCommandBuilder. Each builder holds either a command
 * class name or a factory class name, plus an optional enablement expression. The static list is
 * never changed afterwards and is the only state that callers share. Each getCommands call checks
 * every builder against the given project and builds the enabled ones. It returns them in
 * contribution order, which is the order in which AbstractJob runs them.
 */
package oracle.eclipse.tools.common.services.concurrency.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Read the commands extension point and provide a view of the available commands.
 * @see PreLockCommand
 */
public class ConcurrencyCommandExtensionReader {
    /** 
     *  eXtension point name of the programmatic concurrency commands
     */
    @SuppressWarnings(value = "unused")
    public static final String EXT_PT = "concurrencyCommand";

    /**
     * Filled in the static initializer and then wrapped as unmodifiable, so getCommands can
     * iterate it from any thread without locking.
     */
    private static final List<ConcurrencyCommandBuilder> sPRE_LOCK_COMMANDS;
    
    /**
     * Initialize the static list with pre-lock commands
     */
    static {
        // The capacity of 5 is only a sizing hint; the list grows with the number of contributed
        // elements.
        List<ConcurrencyCommandBuilder> commands = new ArrayList<ConcurrencyCommandBuilder>(5);
        
        // Both catches sit outside the loops, so a failure stops reading at that element. Builders
        // added before the failure are kept, because the list is still published below.
        try {
            Collection<IExtension> extensions = PluginUtil.findExtensions("oracle.eclipse.tools.common.services", EXT_PT);
            for (IExtension extension : extensions) {
                IConfigurationElement[] elems = extension.getConfigurationElements();
                for (IConfigurationElement commandElem : elems) {
                    // The contributor's name becomes the builder's plugin ID, so the command or
                    // factory class is loaded through the contributing plugin.
                    ConcurrencyCommandBuilder builder = new ConcurrencyCommandBuilder(
                           commandElem.getContributor().getName());
                    // get the associated class of the provider implementation
                    IConfigurationElement commandClassElement = PluginUtil.findOptionalElement(
                            commandElem, "command-class");
                    
                    IConfigurationElement commandFactoryElement = null;
                    // When both children are present, command-class wins and command-factory is
                    // never looked up. A builder therefore never has both names set and never
                    // trips its exactly-one check.
                    if (commandClassElement == null) {
                        commandFactoryElement = PluginUtil.findOptionalElement(
                                commandElem, "command-factory");
                        if (commandFactoryElement == null) {
                            PluginUtil.reportInvalildElement(extension, commandElem);
                            // An element with neither child is skipped; the remaining elements
                            // of this extension are still read.
                            continue;
                        }
                        
                        builder.setCommandFactoryClass(PluginUtil.findRequiredAttribute(commandFactoryElement, "factory-class"));
                    }
                    else {
                        builder.setCommandClass(PluginUtil.findRequiredAttribute(commandClassElement, "class-name"));
                    }

                    // get the enablement expression
                    IConfigurationElement enablementElement = PluginUtil
                            .findOptionalElement(commandElem, "enablement");
                    Expression expression = null;
                    if (enablementElement != null) {
                        // ExpressionConverter.perform can throw CoreException; that ends the whole
                        // read through the catch below rather than skipping only this element.
                        expression = ExpressionConverter.getDefault().perform(
                                enablementElement);
                        builder.setEnablementExpression(expression);
                    }
                    commands.add(builder);
                }
            }
        }
        catch (CoreException ce) {
            LoggingService.logException("oracle.eclipse.tools.common.services", ce);
        }
        catch (PluginUtil.InvalidExtensionException e) {
            LoggingService.logException("oracle.eclipse.tools.common.services", e);
        }
        
        // Reached on success and after either logged failure, so the field is always assigned,
        // possibly to an empty list.
        sPRE_LOCK_COMMANDS = Collections.unmodifiableList(commands);
    }
    
    /**
     * Get all pre-lock commands 
     * @param project context project to run against 
     * @return collection of pre-lock commands available for this project
     */
    public static Set<PreLockCommand> getCommands(IProject project) {
        // LinkedHashSet keeps the builders' order and drops a command that equals one already
        // added.
        Set<PreLockCommand> participants = new LinkedHashSet<PreLockCommand>(sPRE_LOCK_COMMANDS.size());
        for (ConcurrencyCommandBuilder builder : sPRE_LOCK_COMMANDS) {
            try {
                // A CoreException from one builder's enablement check is logged, and only that
                // builder is skipped; the loop goes on with the rest.
                if (builder.isEnabledFor(project)) {
                    // build runs again on every getCommands call, and nothing built is cached
                    // here. A null means the class could not be loaded or the factory gave no
                    // PreLockCommand, so that command is left out.
                    PreLockCommand command = builder.build();
                    if (command != null) {
                        participants.add(command);
                    }
                }
            }
            catch (CoreException e) {
                LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
        }
        
        // Empty when no extensions were read or none is enabled for the project; AbstractJob then
        // runs no pre-lock commands.
        return participants;
    }
}
