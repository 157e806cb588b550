/*
 * Holds one candidate style class value together with the source it came from and an optional
 * description. Ordering, equality and hashing use only the source and the value, source first. Two
 * entries that differ only in description are therefore equal and sort together.
 */
package oracle.eclipse.tools.common.services.css;

import org.eclipse.jst.jsf.metadataprocessors.features.PossibleValue;

/**
 * {@link PossibleValue} that also includes information about the source this
 * possible value was found in.
 * 
 */
public class ExtStyleClassPossibleValue extends PossibleValue implements Comparable<ExtStyleClassPossibleValue> {
	private String _source;

	private String _description;

	/**
	 * Leaves the description null, so hasDescription returns false.
	 */
	public ExtStyleClassPossibleValue(final String value, final String source) {
		super(value);
		_source = source;
	}

	public ExtStyleClassPossibleValue(final String value, final String description, final String source) {
		super(value);
		_source = source;
		_description = description;
	}

	public String getSource() {
		return _source;
	}

	public boolean hasDescription() {
		if (_description != null) {
			return true;
		}
		return false;
	}

	public String getDescription() {
		return _description;
	}

	@Override
	public int compareTo(final ExtStyleClassPossibleValue o) {
		final int comparison = getSource().compareTo(o.getSource());
		if (comparison != 0) {
			return comparison;
		}
		return getValue().compareTo(o.getValue());
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(getClass().getSimpleName());
		builder.append('(');
		builder.append(getSource());
		builder.append(',');
		builder.append(getValue());
		builder.append(')');
		return builder.toString();
	}
	
	@Override
	public int hashCode() {
		// Combines source and then value as 31 * (31 * 17 + source hash) + value hash, using the
		// same two fields that equals compares.
		final int prime = 31;
		int result = 17;
		int c = getSource().hashCode();
		result = prime * result + c;
		c = getValue().hashCode();
		result = prime * result + c;
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ExtStyleClassPossibleValue == false) {
			return false;
		}
		final ExtStyleClassPossibleValue other = (ExtStyleClassPossibleValue) obj;
		if (!getSource().equals(other.getSource())) {
			return false;
		}
		return getValue().equals(other.getValue());
	}
}
