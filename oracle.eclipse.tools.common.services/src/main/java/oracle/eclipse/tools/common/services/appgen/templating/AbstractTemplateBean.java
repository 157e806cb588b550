package oracle.eclipse.tools.common.services.appgen.templating;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.templating.template.core.internal.INoValidationTemplateBean;
import oracle.eclipse.tools.common.util.logging.LoggingService;

/**
 * Abstraction of a JavaBean used in the context of template processing. <br>
 * Provides the ability to auto-detect all bean properties via reflection and
 * formatting them into a pretty output list (mostly used for tracing-debugging)
 * 
 */
public abstract class AbstractTemplateBean implements INoValidationTemplateBean {
	/**
	 * Identifier for NO design-time bean. <br>
	 * Default value of designTimeId property until it has been set to something
	 * else, if at all.
	 */
	public static final String DESIGN_TIME_ID_NONE = "none"; //$NON-NLS-1$

	/** Design-time identifier for this bean. */
	private String _designTimeId = DESIGN_TIME_ID_NONE;

	/**
	 * Default impl - indicating the validation methods have not been "written".
	 * Subclasses that override and return FALSE SHOULD provide meaningful
	 * details as to the actual messages.
	 */
	public boolean isValid() {
		// Returning true is the default for beans that have no validation written; subclasses that
		// return false are expected to explain why.
		return true;
	}

	/**
	 * "Dump" all bean properties to trace-logging (only if TEMPLATE_PROCESSING
	 * logging is turned on).
	 */
	public void dump() {
		// The guard keeps the reflective dump from running at all when template tracing is off, so
		// the introspection cost is only paid while tracing.
		if (TraceOptions.TEMPLATE_PROCESSING) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("** Template Processing BEAN DUMP: "); //$NON-NLS-1$
			buffer.append(this.getClass().getName());
			buffer.append("\n\n"); //$NON-NLS-1$
			buffer.append(beanDump());
			TraceOptions.log(buffer.toString());
		}
	}

	/**
	 * Worker (and re-entrant) method to produce a human-readable bean dump of
	 * ourselves (or of a nested bean instance).
	 * 
	 * @return String
	 */
	public String beanDump() {
		StringBuilder buffer = new StringBuilder();
		try {
			// Introspection walks the runtime class, so properties declared by subclasses are
			// included, along with any getters inherited from this class.
			BeanInfo info = Introspector.getBeanInfo(this.getClass());
			PropertyDescriptor[] properties = info.getPropertyDescriptors();
			Object[] noArgs = new Object[0];
			for (PropertyDescriptor nextProp : properties) {
				String propName = nextProp.getName();
				Method propReader = nextProp.getReadMethod();
				// A property with no getter has a null read method, and invoke on it would throw
				// NullPointerException; none of the catch clauses below handle that.
				Object propValue = propReader.invoke(this, noArgs);

				// Nested template beans are dumped recursively. A property cycle between beans
				// would recurse until the stack overflows.
				if (propValue instanceof AbstractTemplateBean) {
					buffer.append("   "); //$NON-NLS-1$
					buffer.append(propName);
					buffer.append(" = "); //$NON-NLS-1$
					buffer.append(propValue.getClass().getName());
					buffer.append("\n"); //$NON-NLS-1$
					buffer.append("   { -------- START NESTED -----------------------\n"); //$NON-NLS-1$
					buffer.append(((AbstractTemplateBean) propValue).beanDump());
					buffer.append("   } --------- END NESTED ------------------------\n"); //$NON-NLS-1$
				} else {
					String propValueOutput = (propValue == null) ? "(null)" : propValue.toString(); //$NON-NLS-1$
					buffer.append("   "); //$NON-NLS-1$
					buffer.append(propName);
					buffer.append(" = "); //$NON-NLS-1$
					buffer.append(propValueOutput);
					buffer.append("\n"); //$NON-NLS-1$
				}
			}
		} catch (IntrospectionException ie) {
			LoggingService.logException("oracle.eclipse.tools.common.services", ie); //$NON-NLS-1$
		} catch (IllegalArgumentException iae) {
			LoggingService.logException("oracle.eclipse.tools.common.services", iae); //$NON-NLS-1$
		} catch (IllegalAccessException iae) {
			LoggingService.logException("oracle.eclipse.tools.common.services", iae); //$NON-NLS-1$
		} catch (InvocationTargetException ite) {
			LoggingService.logException("oracle.eclipse.tools.common.services", ite); //$NON-NLS-1$
		}

		return buffer.toString();
	}

	/**
	 * Get the design-time ID assigned to this bean (to identify between
	 * ourselves and any other matching bean types).
	 * 
	 * @return design-time ID
	 */
	public String getDesignTimeId() {
		return _designTimeId;
	}

	/**
	 * Set the design-time ID to identify this bean from any others.
	 * 
	 * @param designTimeId
	 *            the identifier
	 */
	public void setDesignTimeId(String designTimeId) {
		this._designTimeId = designTimeId;
	}
}
