/*
 * Holds the settings of one declared data source and turns them into an IDataSource when asked.
 * The settings are the class name, a factory flag, an optional enablement expression and the ID of
 * the contributing plugin. build loads the class through that plugin. In factory mode it calls a
 * static no-argument getDataSource method; otherwise it instantiates the class as an IDataSource.
 * Failures are logged and give null, except a missing class name, which throws. isEnabled
 * evaluates the expression and is true when none is set.
 */
package oracle.eclipse.tools.common.services.transaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;

public class DataSourceBuilder {
    
    private String dataSourceClassName = null;
    private Expression expression = null;
    private boolean isFactory = false;
    private final String pluginID;
    
    public DataSourceBuilder( String pluginID ){
        this.pluginID = pluginID;
    }
    
    public IDataSource build() {
        
      // Throws when setDataSourceClass was never called or was given null.
      if (dataSourceClassName == null){
        throw new IllegalStateException("Exactly one of class-name is required");
      }
       
      IDataSource dataSource = null;
    
      // isFactory is false unless setIsfactory parsed "true", so the direct instantiation path is
      // the default.
      if (isFactory) {         
         Class<?> dataSourceFactoryClass = PluginUtil.loadClass(pluginID, dataSourceClassName);
      
         if (dataSourceFactoryClass != null) {
            try {               
               // Null parameter types look up the no-argument method, and invoking it with a null
               // receiver requires it to be static.
               final Method getDataSourceMethod = dataSourceFactoryClass.getMethod("getDataSource", (Class<?>[]) null);
               final Object dsObj = getDataSourceMethod.invoke(null, (Object[]) null);
                  
               // A returned object that is not an IDataSource leaves dataSource null, and the
               // error below is logged.
               if (dsObj instanceof IDataSource) {
                  dataSource = (IDataSource)dsObj;
               }                   
            }
            catch (IllegalArgumentException e) {
               LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
            catch (IllegalAccessException e) {
               LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
            catch (InvocationTargetException e) {
               LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
            catch (SecurityException e) {
               LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }
            catch (NoSuchMethodException e) {
               LoggingService.logException("oracle.eclipse.tools.common.services", e);
            }     
         }
                           
         // Reached with null when the class failed to load, when the lookup or the call threw, or
         // when the result had the wrong type.
         if (dataSource == null) {
             LoggingService.logError("oracle.eclipse.tools.common.services", "Unable to invoke " + dataSourceClassName + "#getDataSource() for plugin " + pluginID);
         }
         
      } else {
      
          dataSource = PluginUtil.instantiate(pluginID, dataSourceClassName, IDataSource.class);  
            
          if (dataSource == null) {
            LoggingService.logError("oracle.eclipse.tools.common.services", "Unable to instantiate " + dataSourceClassName + " for plugin " + pluginID);
          }
      } 
      return dataSource;
    }
    
    public DataSourceBuilder setDataSourceClass(final String dataSourceClassName) {
        this.dataSourceClassName = dataSourceClassName;
        return this;
    }
    
    public DataSourceBuilder setEnablementExpression(final Expression expression) {
        this.expression = expression;
        return this;
    }
    
    public boolean isEnabled() throws CoreException {
        if (expression != null) {
            // The context has no parent and Object.class as its default variable; allowing plugin
            // activation lets the expression load the plugins it refers to.
            final EvaluationContext evalContext = new EvaluationContext(null, Object.class);
            evalContext.setAllowPluginActivation(true);
            
            // Only TRUE enables the data source; FALSE and NOT_LOADED both disable it.
            if (EvaluationResult.TRUE == expression.evaluate(evalContext)) {
                return true;
            }
            return false;
        }
        return true;
    }
    
    public void setIsfactory (final String isFactoryString) {
      // Boolean.valueOf accepts "true" in any letter case; for example "TRUE" gives true, while
      // "yes", an empty string or null give false.
      isFactory = Boolean.valueOf(isFactoryString);   
    }
}
