package oracle.eclipse.tools.common.services.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for strings.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Removes every whitespace character, e.g. "<a  b='1'/>" gives "<ab='1'/>".
	 * 
	 * @param str the string, may be null
	 * @return the string without whitespace, or an empty string for null
	 */
	public static String removeWhiteSpaces(String str) {
		// The pattern "\s" matches only ASCII whitespace, so e.g. a non-breaking space is kept.
		return str == null ? "" : str.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Splits the string at every separator. The parts are neither trimmed nor dropped when empty,
	 * so "a,,b " gives "a", "" and "b " and join gives the string back.
	 * 
	 * @param str the string to split
	 * @param separator the separator
	 * @return the parts, at least one
	 */
	public static List<String> split(String str, char separator) {
		List<String> result = new ArrayList<String>();
		int start = 0;
		int index;
		// A null string throws NullPointerException; an empty string gives one empty part.
		while ((index = str.indexOf(separator, start)) != -1) {
			result.add(str.substring(start, index));
			// The start may reach the string's length after a trailing separator, e.g. "a," gives
			// "a" and "".
			start = index + 1;
		}
		result.add(str.substring(start));
		return result;
	}

	/**
	 * Joins the parts with the separator between each two of them; an empty list gives an empty
	 * string.
	 * 
	 * @param parts the parts
	 * @param separator the separator
	 * @return the joined string
	 */
	public static String join(List<String> parts, char separator) {
		StringBuilder result = new StringBuilder();
		// Both an empty list and a list holding one empty part give "", so join alone cannot tell
		// them apart.
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(parts.get(i));
		}
		return result.toString();
	}
}
