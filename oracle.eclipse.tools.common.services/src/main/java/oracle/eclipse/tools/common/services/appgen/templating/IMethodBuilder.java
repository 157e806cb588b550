package oracle.eclipse.tools.common.services.appgen.templating;

import java.util.List;

/**
 * Interface representing the basic Java method. <br>
 * Provides the parts (annotation, access, return type, signature, body and
 * imports) that make up a generated method.
 * 
 */
public interface IMethodBuilder {

	/**
	 * This is the plain string literal of the modifier, intended for use as the access part of a
	 * generated method.
	 */
	String ACCESS_MODIFIER_PUBLIC = "public"; //$NON-NLS-1$

	/** One indentation level of four spaces */
	String INDENT = "    "; //$NON-NLS-1$

	/**
	 * Access to the sub-ordinates in the final output. <br>
	 * This is provided to other "impl" classes in the same package in order to
	 * gain a bit of reuse in the creation of specific/custom impementations of
	 * this interface.
	 * 
	 * @return String
	 */
	public String getAnnotation();
	
	/**
	 * Access to the sub-ordinates in the final output. <br>
	 * This is provided to other "impl" classes in the same package in order to
	 * gain a bit of reuse in the creation of specific/custom impementations of
	 * this interface.
	 * 
	 * @return String
	 */
	public String getAccess();

	/**
	 * Access to the sub-ordinates in the final output. <br>
	 * This is provided to other "impl" classes in the same package in order to
	 * gain a bit of reuse in the creation of specific/custom impementations of
	 * this interface.
	 * 
	 * @return String
	 */
	public String getReturnType();

	/**
	 * Access to the sub-ordinates in the final output. <br>
	 * This is provided to other "impl" classes in the same package in order to
	 * gain a bit of reuse in the creation of specific/custom impementations of
	 * this interface.
	 * 
	 * @return String
	 */
	public String getSignature();

	/**
	 * Access to the sub-ordinates in the final output. <br>
	 * This is provided to other "impl" classes in the same package in order to
	 * gain a bit of reuse in the creation of specific/custom impementations of
	 * this interface.
	 * 
	 * @return String
	 */
	public String getImpl();

	/**
	 * Access to the imports that will be needed for the various elements managed by this builder.
	 * 
	 * @return the set of imports in play
	 */
	public List<String> getImports();
}
