/*
 * Collects the settings for one sequential resource-change listener and creates the listener on
 * demand. The caller sets one source, plus an optional enablement expression. The source is either
 * a listener class to instantiate directly or a factory class whose getListener() supplies the
 * instance. isEnabled() evaluates the expression, and build() produces the listener. Failures
 * while loading or creating the listener are logged, and build() then returns null, so callers
 * must check the result.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;

public class SequentialEventListenerBuilder {
  private String listenerClassName = null;
  private String listenerFactoryClassName = null;
  private Expression expression = null;
  private final String pluginID;
  
  public SequentialEventListenerBuilder(final String pluginID) {
    this.pluginID = pluginID;
  }
  
  public ISequentialResourceChangeEventListener build() {
    
    // Throws when neither source was set. The setters already prevent both from being set.
    if ( listenerClassName == null && listenerFactoryClassName == null ) {
      // at least one of these must always be set
      throw new IllegalStateException("Exactly one of listener-class or listener-factory is allowed");
    }
    
    ISequentialResourceChangeEventListener listenerInstance = null;
    if ( listenerClassName != null ) {
      // The class is loaded through the plugin named by pluginID and instantiated as the listener
      // interface. A null result is treated as failure.
      listenerInstance = PluginUtil.instantiate(pluginID, listenerClassName, ISequentialResourceChangeEventListener.class);
      
      if ( listenerInstance == null ) {
        // assume problem instantiating
        LoggingService.logError("oracle.eclipse.tools.common.services", new StringBuilder("Unable to instantiate ").append(listenerClassName).append(" for plugin ").append(pluginID).toString());
      }
    }
    else {
      Class<?> listenerFactoryClass = PluginUtil.loadClass(pluginID, listenerFactoryClassName);
      
      // If the factory class cannot be loaded, nothing is logged here and null is returned.
      if ( listenerFactoryClass != null ) {
        try {
          Method getListenerMethod = listenerFactoryClass.getMethod("getListener", new Class[0]);
          // getMethod finds only public methods, and invoking with a null target needs a static
          // method. So getListener must be public, static and take no arguments.
          Object listener = getListenerMethod.invoke(null, new Object[0]);
          // A null or wrongly typed result is logged and leaves the listener null.
          if ( listener instanceof ISequentialResourceChangeEventListener ) {
            listenerInstance = (ISequentialResourceChangeEventListener) listener;
          }
          else {
            LoggingService.logError("oracle.eclipse.tools.common.services", new StringBuilder(String.valueOf(listenerFactoryClassName)).append("#getListener() did not return an instance of ISequentialResourceChangeEventListener").toString());
          }
        }
        catch (NoSuchMethodException nsme) {
          LoggingService.logException("oracle.eclipse.tools.common.services", nsme);
        }
        catch (IllegalAccessException iae) {
          LoggingService.logException("oracle.eclipse.tools.common.services", iae);
        }
        catch (InvocationTargetException ite) {
          LoggingService.logException("oracle.eclipse.tools.common.services", ite);
        }
      }
    }
    
    return listenerInstance;
  }
  
  public SequentialEventListenerBuilder setListenerClass(final String listenerClassName) {
    // Setting one source after the other throws. Setting the same source again just replaces the
    // name.
    if ( listenerFactoryClassName != null ) {
      throw new IllegalStateException("Exactly one of listener-class or listener-factory is allowed");
    }
    this.listenerClassName = listenerClassName;
    return this;
  }
  
  public SequentialEventListenerBuilder setListenerFactoryClass(final String listenerFactoryClassName) {
    if ( listenerClassName != null ) {
      throw new IllegalStateException("Exactly one of comamnd-class or listener-factory is allowed");
    }
    this.listenerFactoryClassName = listenerFactoryClassName;
    return this;
  }
  
  public SequentialEventListenerBuilder setEnablementExpression(final Expression expression) {
    this.expression = expression;
    return this;
  }

  /**
   * Returns true when no expression is set. Otherwise only EvaluationResult.TRUE enables, so both
   * FALSE and NOT_LOADED give false. A CoreException from evaluation reaches the caller.
   */
  public boolean isEnabled() throws CoreException {
    boolean result = true;
    
    if ( this.expression != null ) {
      // evaluate enablement
      EvaluationContext evalContext = new EvaluationContext(null, Object.class);
      // The context has no parent and Object.class as its default variable. Plugin activation is
      // allowed while evaluating.
      evalContext.setAllowPluginActivation(true);
      if ( EvaluationResult.TRUE == expression.evaluate(evalContext)) {
        result = true;
      }
      else {
        result = false;
      }
    }
    // if no expression, made it this far so enable it
    
    return result;
  }
}
