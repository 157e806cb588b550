package oracle.eclipse.tools.common.services.util;

import java.lang.reflect.Array;

/**
 * {@link HashCodeUtil} is an utility for generating hash code values.
 *
 */
final public class HashCodeUtil
{
    /**
     * Returns a new {@link HashCodeUtil} instance
     *
     */
    static public HashCodeUtil newInstance()
    {
        // Each instance holds its own running value, so a new one is needed for each hash
        // computed.
        return new HashCodeUtil();
    }

    /*
     * The initial non-zero value for hash code.
     */
    private static final int SEED = 17;

    /*
     * The multiplier for hashCode.
     */
    private static final int MULT = 37;

    /*
     * Constructor is private
     */
    private HashCodeUtil()
    {
    }

    /**
     * Instance of the current has-code under computation for this instance of
     * {@link HashCodeUtil}
     */
    private int hashCode = SEED;

    /**
     * Accumulate the given <code>int</code> value to the current hash code.
     *
     * @param value given integer value
     *
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final int value )
    {
        // This step uses the same idea as Java's usual hash mixing, and overflow simply wraps
        // around. For example, the first hash(5) gives 37*17+5 = 634.
        hashCode = MULT * hashCode + value;
        return this;
    }

    /**
     * Accumulate the given char value to the current hash code
     * 
     * @param value given char value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final char value )
    {
        return hash( ( int ) value );
    }

    /**
     * Accumulate the given short value to the current hash code
     * 
     * @param value given short value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final short value )
    {
        return hash( ( int ) value );
    }

    /**
     * Accumulate the given byte value to the current hash code
     * 
     * @param value given byte value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final byte value )
    {
        return hash( ( int ) value );
    }

    /**
     * Accumulate the given boolean value to the current hash code
     * 
     * @param bool given boolean value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final boolean bool )
    {
        // Note that true maps to 0 and false to 1.
        return hash( bool ? 0 : 1 );
    }

    /**
     * Accumulate the given long value to the current hash code
     * 
     * @param value given long value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final long value )
    {
        // The long is folded the same way Long.hashCode does it, so both halves affect the result.
        return hash( ( int ) ( value ^ ( value >>> 32 ) ) );
    }

    /**
     * Accumulate the given float value to the current hash code
     * 
     * @param value given float value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final float value )
    {
        return hash( Float.floatToIntBits( value ) );
    }

    /**
     * Accumulate the given double value to the current hash code
     * 
     * @param value given double value
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final double value )
    {
        return hash( Double.doubleToLongBits( value ) );
    }

    /**
     * Accumulate the given object's hash code to the current hash code
     * 
     * @param value the object
     * 
     * @return {@link HashCodeUtil} instance of the current object
     */
    public HashCodeUtil hash( final Object value )
    {
        // Null adds a 0, just like an empty array does, so null and an empty array hash the same.
        if ( value == null )
        {
            return hash( 0 );
        }
        if ( value.getClass().isArray() )
        {
            int length = Array.getLength( value );
            if ( length == 0 )
            {
                return hash( 0 );
            }
            // Each element is hashed in turn, and nested arrays are handled through this same
            // method. Primitive elements arrive boxed from Array.get and are hashed by their
            // hashCode().
            for ( int i = 0; i < length; i++ )
            {
                hash( Array.get( value, i ) );
            }
            return this;
        }

        return hash( value.hashCode() );
    }

    /**
     * Returns the current hash code value
     * 
     * @return int value of hash code
     */
    public int getHashCode()
    {
        return hashCode;
    }
}
