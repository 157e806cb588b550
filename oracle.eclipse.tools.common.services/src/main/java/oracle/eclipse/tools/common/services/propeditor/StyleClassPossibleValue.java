package oracle.eclipse.tools.common.services.propeditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jst.jsf.metadataprocessors.features.PossibleValue;

/**
 * A PossibleValue for a CSS style class which includes text, file, and relative
 * path.
 */
public class StyleClassPossibleValue extends PossibleValue 
		implements Comparable<StyleClassPossibleValue> {
    /**
     * Together with the value, the relative path defines equality, hashing and ordering; the file
     * takes no part.
     */
    private final IFile _file;
    private final IPath _relPath;

	/**
	 * @param value the string representation of the style class, for example "cls1".
	 * @param file the IFile instance that provides an image view of the file
	 * that the style class value is located in. This is not guaranteed to be 
	 * a valid resource or a file, but it should be used as such by the functional
	 * extension that produce StyleClassPossibleValue instances.
	 * @param relPath the file's containment relative path.
	 */
	public StyleClassPossibleValue(final String value, final IFile file, final IPath relPath)
	{
		super(value);
		_file = file;
		_relPath = relPath;
	}
	
	public IFile getFile()
	{
		return _file;
	}
	
	public IPath getRelativePath()
	{
		return _relPath;
	}

	@Override
	public String toString() {
	    final StringBuilder builder = 
	    	new StringBuilder(getClass().getSimpleName());
	    builder.append('(');
	    builder.append(getRelativePath().toString());
	    builder.append(',');
	    builder.append(getValue());
	    builder.append(')');
		return builder.toString();
	}

	@Override
	public int hashCode() {
        // Hash combines relative path then value, matching the fields compared in equals.
        int result = 17;
        int c = getRelativePath().hashCode();
        result = 31 * result + c;
        c = getValue().hashCode();
        result = 31 * result + c;
        return result;
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StyleClassPossibleValue)) return false;
        StyleClassPossibleValue other = (StyleClassPossibleValue) obj;
        if (!getRelativePath().equals(other.getRelativePath()))
        	return false;
        return getValue().equals(other.getValue());
	}

    // Comparable<StyleClassPossibleValue>
	@Override
    public int compareTo(StyleClassPossibleValue other) {
        // Ordering by path string first and then value, so style classes from one file stay
        // together and the order agrees with equals.
        int result = getRelativePath().toString().compareTo(
                other.getRelativePath().toString());
        if (result != 0) return result;
        return getValue().compareTo(other.getValue());
    }
}
