package oracle.eclipse.tools.common.services.concurrency.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A builder that holds the contributed command (or a factory thereof), and also the enablement
 * expression.
 * This allows the correct set of prebuild commands to be compose for a given context.
 */
public class ConcurrencyCommandBuilder {
    private String commandClassName = null;
    private String commandFactoryClassName = null;
    private Expression expression = null;
    
    private final String pluginID;
    
    /**
     * Create a new {@link ConcurrencyCommandBuilder}
     */
    public ConcurrencyCommandBuilder(String pluginID) {
        this.pluginID = pluginID;
    }
    
    /**
     * @return the pre-lock command that this builder will produce. May be null if the concurrency
     *         command cannot be loaded from the plugin.
     */
    @SuppressWarnings("unchecked")
    public PreLockCommand build() {
        // Rejects a builder that has neither class configured. The two setters already prevent
        // having both.
        if (commandClassName == null && commandFactoryClassName == null) 
            throw new IllegalStateException("Exactly one of command-class or command-factory is allowed");
        
        PreLockCommand preLockCommand = null;
        if (commandClassName != null) {
            // Returns a new instance on each build() call, so commands are not shared between job
            // runs.
            preLockCommand = PluginUtil.instantiate(pluginID, commandClassName, PreLockCommand.class);
            if (preLockCommand == null) {
                LoggingService.logError("oracle.eclipse.tools.common.services", "Unable to instantiate " + commandClassName + " for plugin " + pluginID);
            }
        }
        else {
            // A factory class that cannot be loaded leaves the result null with no log entry here, and
            // build() returns null.
            Class commandFactoryClass = PluginUtil.loadClass(pluginID, commandFactoryClassName);
            if (commandFactoryClass != null) {
                try {
                    // Looks up a public no-argument getCommand method. It is invoked with a null
                    // target, so it must be static.
                    Method getCommandMethod = commandFactoryClass.getMethod("getCommand", null);
                    // Any checked reflection failure is logged, and build() then returns null
                    // instead of throwing.
                    Object command = getCommandMethod.invoke(null, null);
                    // A null or wrongly typed result is logged and ignored, not thrown.
                    if (command instanceof PreLockCommand) {
                        preLockCommand = (PreLockCommand) command;
                    }
                    else {
                        LoggingService.logError("oracle.eclipse.tools.common.services", commandFactoryClassName + "#getCommand() did not return an instance of PreLockCommand");
                    }
                }
                catch (NoSuchMethodException e) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
                catch (IllegalAccessException e) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
                catch (InvocationTargetException e) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
            }
        }
        
        return preLockCommand;
    }
    
    /**
     * @param commandClassName class name of the {@link PreLockCommand} to instantiate by this builder
     * @return this for chaining
     * @throws IllegalStateException if {@linkplain #setCommandFactoryClass(String)} has already been called
     *                               with a non-null class name.
     */
    public ConcurrencyCommandBuilder setCommandClass(String commandClassName) {
        // A null argument is accepted here. It leaves the builder without a command class, and
        // build() then throws.
        if (commandFactoryClassName != null)
            throw new IllegalStateException("Exactly one of command-class or command-factory is allowed");
            
        this.commandClassName = commandClassName;
        
        return this;
    }
    
    /**
     * @param commandFactoryClassName a factory class name whose static getCommand() method is invoked
     *                                by the command builder to obtain a {@link PreLockCommand}.
     * @return this for chaining
     * @throws IllegalStateException if {@linkplain #setCommandClass(String)} has already been called
     *                               with a non-null class name.
     */
    public ConcurrencyCommandBuilder setCommandFactoryClass(String commandFactoryClassName) {
        if (this.commandClassName != null) {
            throw new IllegalStateException("Exactly one of comamnd-class or command-factory is allowed");
        }
        this.commandFactoryClassName = commandFactoryClassName;
        return this;
    }
    
    /**
     * @param expression the enablement expression to used by this builder
     * @return this for chaining
     */
    public ConcurrencyCommandBuilder setEnablementExpression(Expression expression) {
        this.expression = expression;
        
        return this;
    }
    
    /**
     * Check if this builder's {@link PreLockCommand} is enabled for a given project context.
     * <p>
     * If no enablement expression has been set, this will return true
     * 
     * @param project a project context to evaluate the builder's enablement expression in.
     * @return true if no enablement expression has been set, or if it evaluates to true for the given project;
     *          false otherwise.
     * @throws CoreException 
     */
    public boolean isEnabledFor(IProject project) throws CoreException {
        if (expression != null) {
            // The project becomes the default variable of the enablement expression. Plugin
            // activation is allowed so the expression can load property testers.
            EvaluationContext evalContext = new EvaluationContext(null, project);
            evalContext.setAllowPluginActivation(true);
            
            final boolean result;
            // Only TRUE enables the command. FALSE and NOT_LOADED both count as disabled.
            if ( EvaluationResult.TRUE == expression.evaluate(evalContext)) {
                result = true;
            }
            else {
                result = false;
            }
            return result;
        }
        return true;
    }
}
