package oracle.eclipse.tools.common.services.util;

/**
 * Static helpers for class-name strings and null-tolerant equality.
 */
public final class ObjectUtil {
	
	
	  /**
	   * Get the package name from a fully qualified class name.
	   * 
	   * @param className
	   *            the class name, may be null
	   * @return the package name of the given class name, or null if there is
	   *         none
	   */
	  public static String getPackageName(final String className) {
	    if (className == null) {
	      return null;
	    }

	    // Splits at the last dot, e.g. "a.b.C" gives "a.b". A name without a dot has no package
	    // and gives null.
	    int lastDotIndex = className.lastIndexOf('.');
	    if (lastDotIndex < 0) {
	      return null;
	    }
	    return className.substring(0, lastDotIndex);
	  }

	  /**
	   * Get the class simple name from a fully qualified class name. If the given
	   * string does not have a proper package separator in it, then the given
	   * className is assumed to be the simple class name and it is returned.
	   * 
	   * @param fullClassName
	   *            A class name, which could be just the class, or the fully
	   *            qualified name with the package and class
	   * @return just the class without the package name
	   */
	  public static String getClassName(final String fullClassName) {

	    if (fullClassName == null) {
	      return null;
	    }
	    int lastDotIndex = fullClassName.lastIndexOf('.');
	    if (lastDotIndex < 0) {
	      return fullClassName;
	    } else {
	      // For example, "a.b.C" gives "C". A trailing dot, as in "a.b.", gives an empty string.
	      return fullClassName.substring(lastDotIndex + 1);
	    }
	  }

	  /**
	   * Test for equality of the two objects, falling back from == to equals().
	   * Note that either of the passed in ojects may be null, in which case no
	   * exception will be thrown.
	   * 
	   * @param object1
	   *            the object to test
	   * @param object2
	   *            the object to test against
	   * @return true if the two objects are identical either by == or the first is
	   *         equals() to the second
	   */
	  public static boolean equalObjects(final Object object1, final Object object2) {
	    return getDefaultEqualsComparator(false).equals(object1, object2);
	  }

	  /**
	   * The same as #equalObjects(Object, Object) with the exception of the
	   * comparator can be configured to do case insensitive comparisons if both
	   * tested objects are java.lang.Strings (otherwise a normal equals() is
	   * used).
	   * 
	   * @param object1
	   *            the first object to compare
	   * @param object2
	   *            the second object to compare
	   * @param ignoreCaseIfStr
	   *            if true, and the objects are java.lang.Strings, then do a case
	   *            insensitive compare
	   * @return true if the two objects are identical or equal case sensitively or
	   *         insensitively
	   */
	  public static boolean equalObjects(final Object object1,
	      final Object object2, final boolean ignoreCaseIfStr) {
	    return getDefaultEqualsComparator(ignoreCaseIfStr).equals(object1, object2);
	  }

	  /**
	   * Boolean flag to denote that the an equals comparator should do case
	   * insensitive comparisons (if applicable - see
	   * {@link #getDefaultEqualsComparator(boolean)}
	   */
	  public static final boolean IGNORE_CASE_IF_STRING = true;

	  /**
	   * Returns a basic a EqualsComparator and if ignoreCase is equal to
	   * {@value #IGNORE_CASE_IF_STRING} will treat two objects as equal if they are
	   * java.lang.Strings and equalsIgnoreCase() is true
	   * 
	   * @param ignoreCase
	   *            is {@value #IGNORE_CASE_IF_STRING}, then this comparator will
	   *            return true for two objects that are Strings, and for two
	   *            strings str1 and str2, str1.equalsIgnoreCase(str2) == true
	   * @return a Comparator that is able to do identical and equals tests of two
	   *         objects
	   */
	  public static EqualsComparator<Object, Object> getDefaultEqualsComparator(
	      final boolean ignoreCase) {
	    // Both comparators are shared, stateless singletons, so callers may keep and reuse them.
	    if (ignoreCase == IGNORE_CASE_IF_STRING) {
	      return EQUALS_COMPARATOR_IGNORE_CASE;
	    }
	    return EQUALS_COMPARATOR_WITH_CASE;
	  }

	  /**
	   * A simple comparator for the equality of two objects. The == operator is
	   * tried first. If that returns false and both are non-null, then they are
	   * compared using equals().
	   * 
	   * @param <TYPE1>
	   *            the type of the first object to test
	   * @param <TYPE2>
	   *            the type of the second object to test
	   */
	  public abstract static class EqualsComparator<TYPE1, TYPE2> {
	    /**
	     * Returns true if the two passed in objects are identical or equals
	     * 
	     * @param object1
	     *            the first object to compare
	     * @param object2
	     *            the second object to compare
	     * @return true if object1 is == to object2 or object1 is .equals() to
	     *         object2
	     */
	    public abstract boolean equals(TYPE1 object1, TYPE2 object2);
	  }

	  private static final class DefaultEqualsComparator extends
	      EqualsComparator<Object, Object> {
	    private final boolean _ignoreCase;

	    /**
	     * @param ignoreCase
	     */
	    public DefaultEqualsComparator(final boolean ignoreCase) {
	      _ignoreCase = ignoreCase;
	    }

	    public boolean equals(final Object object1, final Object object2) {
	      // Identity covers two nulls, so equals(null, null) is true. Exactly one null is false,
	      // without calling equals().
	      if (object1 == object2) {
	        return true;
	      }
	      if ((object1 == null) || (object2 == null)) {
	        return false;
	      }
	      boolean result = false;
	      // Case is ignored only when both values are Strings. Mixed types, such as a String and a
	      // StringBuilder, fall back to plain equals(), so they are compared with case.
	      if ((_ignoreCase == IGNORE_CASE_IF_STRING)
	          && (object1 instanceof String) && (object2 instanceof String)) {
	        result = ((String) object1).equalsIgnoreCase((String) object2);
	      } else {
	        // Delegates to object1's equals(), so an asymmetric equals() can make argument order
	        // matter.
	        result = object1.equals(object2);
	      }
	      return result;
	    }
	  }

	  /**
	   * These constants are declared after the public static methods but initialised at class
	   * load, before any of those methods can run.
	   */
	  private static final EqualsComparator<Object, Object> EQUALS_COMPARATOR_WITH_CASE = new DefaultEqualsComparator(!IGNORE_CASE_IF_STRING);

	  private static final EqualsComparator<Object, Object> EQUALS_COMPARATOR_IGNORE_CASE = new DefaultEqualsComparator(IGNORE_CASE_IF_STRING);

	  private ObjectUtil() {
	  }
}
