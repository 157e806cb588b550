package oracle.eclipse.tools.common.services.appgen.templating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.services.util.ObjectUtil;

/**
 * Abstraction of a Java Source file used in the context of our internal
 * template processing. <br>
 * 
 * Provides the generalized "imports" container and methods to query and package.
 * <br>
 * Also delivers helper methods for sub-classes to extract the package, simple name, etc.
 * data.
 */
public abstract class ClassTemplateBean extends AbstractTemplateBean {
	/** List of import statements */
	private List<String> _imports = new ArrayList<String>();

	/**
	 * Get the name of the class represented by this Java bean.
	 * 
	 * @return String
	 */
	public abstract String getClassName();
	

	/**
	 * Get the simple class name of the class represented by this Java bean.
	 * 
	 * @return String
	 */
	public String getSimpleName() {
		// Both derived names come from getClassName(), so they follow it whenever a subclass
		// changes the class name.
		return ObjectUtil.getClassName(getClassName());
	}

	/**
	 * Get the package name of the class represented by this Java bean.
	 * 
	 * @return String
	 */
	public String getPackage() {
		return getPackage(getClassName());
	}

	/**
	 * Get the package name of the class represented by the passed in class
	 * name. <br>
	 * This method is here to simply eliminate redundancies between the numerous
	 * specialize bean classes
	 * 
	 * @param classname
	 *            the class to parse/create as a package name
	 * 
	 * @return String
	 */
	protected static String getPackage(String classname) {
		return ObjectUtil.getPackageName(classname);
	}

	/**
	 * Get the list of import statements that need to be added to the top of
	 * this Java bean.
	 * 
	 * @return List
	 */
	public List<String> getImports() {
		// sorting the values will allow template to deal with them a touch
		// better
		Collections.sort(_imports);
		// The sort happens in place on every call, and the live list is returned, so callers can
		// change the bean's imports through it.
		return _imports;
	}

	/**
	 * Helper method to add an import to the list of import statements assigned
	 * to this bean. <br>
	 * The add is skipped when the given value is already in the list.
	 * 
	 * @param clazz
	 *            the import statement (or full class name) to add
	 */
	public void addImport(String clazz) {
		// Duplicate checking is by exact string equality and costs a linear scan per add, so the
		// same class written two ways is kept twice.
		if (!_imports.contains(clazz)) {
			_imports.add(clazz);
		}
	}
}
