/*
 * Holds a non-negative offset and length that describe the half-open span from offset up to, but
 * not including, offset plus length. The constructor rejects any pair whose end would not fit in a
 * long, so the end is always representable.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.util.HashCodeUtil;

/**
 * An immutable definition of a range of values. Useful when defining the offset and length of substrings, etc.
 * 
 */
public class Range 
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private final long		offset;
	private final long		length;
	private transient volatile int hashCode = 0;
	
	public Range( final long offset, final long length )
	{
		this.length = length;
		this.offset = offset;
		
		if( length < 0 )
		{
			throw new IllegalArgumentException( "Invalid length " + String.valueOf( length ) );//$NON-NLS-1$
		}
		
		if( offset < 0 )
		{
			throw new IllegalArgumentException( "Invalid offset " + String.valueOf( offset ) );//$NON-NLS-1$
		}
		
		// Written as a subtraction so that the check itself cannot overflow. With offset =
		// Long.MAX_VALUE - 2, a length of 3 is rejected and a length of 2 is accepted.
		if( length > Long.MAX_VALUE - offset )
		{
			throw new IllegalArgumentException( "Length and offset overflow" );//$NON-NLS-1$
		}
	}
	
	public long getLength()
	{
		return this.length;
	}
	
	public long getOffset()
	{
		return this.offset;
	}
	
	public long getEndOffset()
	{
		// Cannot overflow because the constructor's bound check keeps offset plus length within
		// Long.MAX_VALUE.
		return this.offset + this.length;
	}
	
	public boolean contains( final long anOffset )
	{
		// The end is exclusive: Range(5, 3) contains 5, 6 and 7 but not 8, and a zero-length range
		// contains no offset.
		if( ( this.offset <= anOffset ) && ( anOffset < ( this.offset + this.length ) ) ) 
		{
			return true;
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		// Gives offset then length, so Range(5, 3) prints as "5, 3".
		return new StringBuilder().append( String.valueOf( this.offset) ).append( ", " ).append( String.valueOf( this.length ) ).toString();//$NON-NLS-1$
	}
	
	@Override
	public boolean equals( Object object )
	{
		if( !( object instanceof Range ) 
				|| ( ( (Range) object ).length != this.length ) 
				|| ( ( (Range) object ).offset != this.offset ) )
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Zero marks the cached hash as not computed; the transient field starts at zero again
		// after deserialization.
		if( this.hashCode == 0 )
		{
			final HashCodeUtil hcu = HashCodeUtil.newInstance();
			hcu.hash( this.length );
			hcu.hash( this.offset );
			this.hashCode = hcu.getHashCode();
		}
		return this.hashCode;
	}
}
