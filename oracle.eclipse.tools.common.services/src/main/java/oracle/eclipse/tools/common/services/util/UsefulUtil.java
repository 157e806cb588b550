package oracle.eclipse.tools.common.services.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.RandomAccess;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import oracle.eclipse.tools.common.services.document.IDisposable;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Collection of useful methods.
 */
public final class UsefulUtil
{

    /**
     * Empty array of objects.
     */
    public final static Object[] EMPTY_ARRAY = new Object[ 0 ];

    /**
     * Empty array of strings.
     */
    public final static String[] EMPTY_STRING_ARRAY = new String[ 0 ];

    /**
     * Word wrap length.
     */
    private final static int WRAP_LENGTH = 60;

    /**
     * Not white space pattern.
     */
    private final static Pattern NOT_WHITE_SPACE_PATTERN = Pattern.compile( "\\S+" ); //$NON-NLS-1$

    /**
     * The dummy comparator, constant meaning all objects are equals.
     */
    public final static Comparator<Object> COMPARATOR = new Comparator<Object>()
    {

        // All objects are considered equal.
        //
        public int compare( Object o1, Object o2 )
        {

            return 0;

        };

        // Implementation can do with the defaults.
        //
        @Override
        public int hashCode()
        {

            return super.hashCode();

        }

        // Implementation can do with the defaults.
        //
        @Override
        public boolean equals( Object obj )
        {

            if ( obj == this )
            {

                return true;

            }

            return false;

        }

    };

    /**
     * Private constructor.
     */
    private UsefulUtil()
    {

    }

    /**
     * Reads from a resource represented by a given <code>URL</code> reference.
     *
     * @param url
     *        the <code>URL</code> reference to the resource to be read
     * @return a newly created <code>byte[]</code> with the content of the file,
     *         or <code>null</code> if <code>url</code> was <code>null</code>
     * @throws IOException
     *         if an I/O error occurs while reading <code>url</code>
     */
    public static byte[] read( URL url ) throws IOException
    {

        // The stream opened here is always closed by the reader, even when reading fails.
        return url != null ? read( url.openStream(), true ) : null;

    }

    /**
     * Reads from a given <code>stream</code>.
     *
     * @param stream
     *        the stream to be read
     * @param close
     *        <code>true</code> if the <code>stream</code> should be closed, or
     *        <code>false</code> otherwise
     * @return a newly created <code>byte[]</code> with the content of the
     *         stream, or <code>null</code> if <code>stream</code> was
     *         <code>null</code>
     * @throws IOException
     *         if an I/O error occurs while reading from the stream
     */
    public static byte[] read( InputStream stream, boolean close ) throws IOException
    {

        if ( stream != null )
        {

            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            byte bytes[] = new byte[ 1024 ];

            try
            {

                int count;

                // Reads in 1 KB chunks until end of stream; count may be less than the buffer
                // size, so only that many bytes are copied.
                while ( ( count = stream.read( bytes ) ) != -1 )
                {

                    buf.write( bytes, 0, count );

                }

            }
            finally
            {

                // Closing happens in finally so an I/O error while reading still releases the
                // stream when close is true; a caller passing false keeps ownership.
                if ( close )
                {

                    stream.close();

                }

            }

            return buf.toByteArray();

        }

        return null;

    }

    /**
     * Checks that a string is not null and not empty, throws an
     * <code>IllegalArgumentException</code> if it is.
     *
     * @param string
     *        a string
     * @return the valid object
     * @throws IllegalArgumentException
     *         if the object was null or empty.
     */
    public static String requireNotEmpty( String string ) throws IllegalArgumentException
    {

        return requireNotEmpty( string, null );

    }

    /**
     * Checks that a string is not null and not empty, throws an
     * <code>IllegalArgumentException</code> if it is.
     *
     * @param string
     *        a string
     * @param message
     *        a message providing additional details
     * @return the valid object
     * @throws IllegalArgumentException
     *         if the object was null or empty.
     */
    public static String requireNotEmpty( String string, String message ) throws IllegalArgumentException
    {

        if ( isEmpty( string ) )
        {

            // A null or empty message gives an exception with no detail message rather than an
            // empty one.
            throw isEmpty( message ) ? new IllegalArgumentException() : new IllegalArgumentException( message );

        }

        return string;

    }

    /**
     * Returns whether a string is empty, according to the following rules:<br/>
     * - it is <code>null</code> or<br/>
     * - it has zero length.
     *
     * @param string
     *        a string
     * @return <code>true</code> if the string is empty, <code>false</code> if it has content.
     */
    public static boolean isEmpty( String string )
    {

        if ( ( string == null ) || string.isEmpty() )
        {

            return true;

        }

        return false;

    }

    /**
     * Converts a possibly <code>null</code> string into a <code>null</code> free
     * string. Translates a <code>null</code> string into an empty one.
     *
     * @param string
     *        a possibly <code>null</code> string
     * @return a <code>null</code> free string
     */
    public static String toNotNullString( String string )
    {

        return ( string == null ) ? "" : string; //$NON-NLS-1$

    }

    /**
     * Converts a possibly <code>null</code> or empty string into a
     * non-<code>null</code> string. Translates a <code>null</code> or empty
     * string into a <code>null</code> one.
     *
     * @param string
     *        a possibly <code>null</code> or empty string
     * @return a non-<code>null</code> string
     */
    public static String toNotEmptyString( String string )
    {

        // Returns null for both null and the empty string, so callers can test a single condition.
        return ( string == null ) || string.isEmpty() ? null : string;

    }

    /**
     * Asserts that the given <code>status</code> is OK (i.e. its severity is
     * different from <code>IStatus.ERROR</code> or a cancel status
     * <code>IStatus.CANCEL</code>). Throws an {@link AssertionFailedException}
     * when the status is not OK. If a <code>multiStatus</code> is specified then
     * non OK statuses which are not error statuses are added to it instead of
     * throwing an exception.
     *
     * @param multiStatus
     *        a multi status to be filled with non OK statuses
     * @param status
     *        a status to be checked
     * @throws AssertionFailedException
     *         if the <code>status</code> was an error, or was canceled and
     *         <code>multiStatus</code> was <code>null</code>
     */
    public static void assertOKStatus( MultiStatus multiStatus, IStatus status ) throws AssertionFailedException
    {

        // Null and OK statuses pass silently. Warnings, infos and cancels go into multiStatus when
        // one is given; errors always reach the single-status check.
        if ( ( status != null ) && ( status.getSeverity() != IStatus.OK ) )
        {

            if ( ( multiStatus != null ) && ( status.getSeverity() != IStatus.ERROR ) )
            {

                multiStatus.add( status );

            }
            else
            {

                assertOKStatus( status );

            }

        }

    }

    /**
     * Checks if the specified status is OK. Throws an
     * {@link AssertionFailedException} exception if not.
     *
     * @param status
     *        a status to be checked
     * @throws AssertionFailedException
     *         if the <code>status</code> was not OK
     */
    public static void assertOKStatus( IStatus status ) throws AssertionFailedException
    {

        // canPerformOperation is false for ERROR and CANCEL severities only, so warnings pass; the
        // thrown message is that of the first-child leaf.
        if ( ( status != null ) && !canPerformOperation( status ) )
        {

            fail( getLeafStatus( status ).getMessage() );

        }

    }

    /**
     * If the condition is false throws an {@link AssertionFailedException}.
     *
     * @param condition
     *        the condition to be checked
     * @param detail
     *        details about the assertion
     * @throws AssertionFailedException
     *         if the condition was false
     */
    public static void assertTrue( boolean condition, String detail ) throws AssertionFailedException
    {

        if ( !condition )
        {

            fail( detail );

        }

    }

    /**
     * If the condition is false throws an {@link AssertionFailedException}.
     *
     * @param condition
     *        the condition to be checked
     * @param format
     *        details about the assertion
     * @param args
     *        format specifiers arguments
     * @throws AssertionFailedException
     *         if the condition was false
     * @see String#format(String, Object...)
     */
    public static void assertTrue( boolean condition, String format, Object... args ) throws AssertionFailedException
    {

        if ( !condition )
        {

            fail( format, args );

        }

    }

    /**
     * Throws an {@link AssertionFailedException} with local informations about
     * this check.
     *
     * @param detail
     *        details about the failure
     * @throws AssertionFailedException
     *         a failure exception which includes details about where it happened
     */
    public static void fail( String detail ) throws AssertionFailedException
    {

        throw new AssertionFailedException( detail );

    }

    /**
     * Throws an {@link AssertionFailedException} with local informations about
     * this check.
     *
     * @param format
     *        details about the failure
     * @param args
     *        format specifiers arguments
     * @throws AssertionFailedException
     *         a failure exception which includes details about where it happened
     * @see String#format(String, Object...)
     */
    public static void fail( String format, Object... args ) throws AssertionFailedException
    {

        throw new AssertionFailedException( String.format( format, args ) );

    }

    /**
     * Returns the index of the first occurrence of <code>element</code> in
     * <code>array</code>, or <code>-1</code> if <code>element</code> was not
     * found or <code>array</code> was empty or <code>null</code>.
     *
     * @param array
     *        an array
     * @param element
     *        an element contained by <code>array</code> or not
     * @return the first index of <code>element</code> in <code>array</code> or
     *         <code>-1</code>
     */
    public static int indexOf( Object[] array, Object element )
    {

        if ( array != null )
        {

            for ( int i = 0; i < array.length; i++ )
            {

                if ( equals( array[ i ], element ) )
                {

                    return i;

                }

            }

            return -1;

        }

        return -1;

    }

    /**
     * Returns the index of the first occurrence of <code>element</code> in
     * <code>array</code>, or <code>-1</code> if <code>element</code> was not
     * found or <code>array</code> was empty or <code>null</code>.
     *
     * @param array
     *        an array
     * @param element
     *        an element contained by <code>array</code> or not
     * @return the first index of <code>element</code> in <code>array</code> or
     *         <code>-1</code>
     */
    public static int indexOf( char[] array, char element )
    {

        if ( array != null )
        {

            for ( int i = 0; i < array.length; i++ )
            {

                if ( array[ i ] == element )
                {

                    return i;

                }

            }

            return -1;

        }

        return -1;

    }

    /**
     * Returns the index of the first occurrence of <code>element</code> in
     * <code>array</code>, or <code>-1</code> if <code>element</code> was not
     * found or <code>array</code> was empty or <code>null</code>.
     *
     * @param array
     *        an array
     * @param element
     *        an element contained by <code>array</code> or not
     * @return the first index of <code>element</code> in <code>array</code> or
     *         <code>-1</code>
     */
    public static int indexOf( int[] array, int element )
    {

        if ( array != null )
        {

            for ( int i = 0; i < array.length; i++ )
            {

                if ( array[ i ] == element )
                {

                    return i;

                }

            }

            return -1;

        }

        return -1;

    }

    /**
     * Trims an array of <code>null</code> from its content.
     *
     * @param array
     *        an array
     * @return a non-<code>null</code> {@link List} with the non-<code>null</code>
     *         elements inside <code>array</code>
     */
    public static <T> List<T> trimNulls( T[] array )
    {

        if ( array != null )
        {

            List<T> list = new ArrayList<T>( array.length );

            for ( T element : array )
            {

                if ( element != null )
                {

                    list.add( element );

                }

            }

            return list;

        }

        return new ArrayList<T>( 0 );

    }

    /**
     * Returns the root cause of the specified <code>exception</code>, or
     * <code>null</code> if none can be found.
     *
     * @param exception
     *        the exception to be analyzed
     * @return the root cause of the specified <code>exception</code>
     */
    public static Throwable getRootCause( CoreException exception )
    {

        // Walks first children down to a leaf and returns that leaf's exception, which may be null
        // even when a deeper cause exists elsewhere.
        if ( exception != null )
        {

            IStatus status = exception.getStatus();

            do
            {

                IStatus children[];

                if ( ( children = status.getChildren() ).length <= 0 )
                {

                    return status.getException();

                }

                // Only the first child is followed at each level.
                status = children[ 0 ];

                assert status != null;

            }
            while ( true );

        }

        return null;

    }

    /**
     * Returns an error status with the given <code>severity</code> and given
     * <code>throwable</code> reference.
     *
     * @param severity
     *        the severity of the status to be returned
     * @param throwable
     * @return an error status wrapping <code>throwable</code> or <code>null</code>
     *         if <code>throwable</code> was <code>null</code>
     */
    public static IStatus createStatus( int severity, Throwable throwable )
    {

        return createStatus( severity, null, throwable );

    }

    /**
     * Returns an error status with the given <code>throwable</code> reference.
     *
     * @param throwable
     * @return an error status wrapping <code>throwable</code> or <code>null</code>
     *         if <code>throwable</code> was <code>null</code>
     */
    public static IStatus createErrorStatus( Throwable throwable )
    {

        return createStatus( IStatus.ERROR, throwable );

    }

    /**
     * Returns a status with the given <code>severity</code>
     * and <code>message</code>.
     *
     * @param severity
     *        the severity of the status to be returned
     * @param message
     *        a message
     * @return a status with the specified <code>severity</code> and
     *         <code>message</code>
     */
    public static IStatus createStatus( int severity, String message )
    {

        // The cast picks the (int, String, Throwable) overload instead of the varargs format one,
        // so the message is not run through String.format.
        return createStatus( severity, message, (Throwable) null );

    }

    /**
     * Returns an error status with the given <code>message</code>.
     *
     * @param message
     *        a message
     * @return an error status with the specified <code>message</code>
     */
    public static IStatus createErrorStatus( String message )
    {

        return createStatus( IStatus.ERROR, message );

    }

    /**
     * Returns a status with the given <code>severity</code>
     * and <code>format</code>.
     *
     * @param severity
     *        the severity of the status to be returned
     * @param format
     *        the format pattern specifier
     * @param args
     *        the format pattern arguments
     * @return a status with the specified <code>severity</code> and
     *         <code>message</code>
     * @see String#format(String, Object...)
     */
    public static IStatus createStatus( int severity, String format, Object... args )
    {

        // Null format gives null, not a status with a null message; the formatted text then goes
        // through createStatus with a null throwable.
        return format != null ? createStatus( severity, String.format( format, args ) ) : null;

    }

    /**
     * Returns an error status with the given <code>format</code>
     * and <code>args</code>.
     *
     * @param format
     *        the format pattern specifier
     * @param args
     *        the format pattern arguments
     * @return an error status with the specified <code>message</code>
     */
    public static IStatus createErrorStatus( String format, Object... args )
    {

        return createStatus( IStatus.ERROR, format, args );

    }

    /**
     * Returns an error status with <code>message</code> and
     * <code>throwable</code>.
     *
     * @param message
     *        a message
     * @param throwable
     *        an exception
     * @return a status with <code>message</code> and <code>throwable</code>
     */
    public static IStatus createErrorStatus( String message, Throwable throwable )
    {

        return createStatus( IStatus.ERROR, message, throwable );

    }

    /**
     * Returns a status with the given <code>severity</code>,
     * <code>message</code> and <code>throwable</code>.
     *
     * @param severity
     *        the severity of the status to be returned
     * @param message
     *        a message
     * @param throwable
     *        an exception
     * @return a status with <code>message</code> and <code>throwable</code>
     */
    public static IStatus createStatus( int severity, String message, Throwable throwable )
    {

        // WrappedException only carries another throwable, so the status is built for its cause
        // instead and recursion strips any nesting of wrappers.
        if ( throwable instanceof WrappedException )
        {

            return createStatus( severity, message, throwable.getCause() );

        }

        if ( throwable instanceof CoreException )
        {

            IStatus status = ( (CoreException) throwable ).getStatus();

            // When the CoreException already carries the wanted message, its status is reused;
            // only a differing severity forces a copy with the same plugin, code, message and
            // exception.
            if ( ( message == null ) || message.equals( status.getMessage() ) )
            {

                if ( status.getSeverity() != severity )
                {

                    status = new Status( severity, status.getPlugin(), status.getCode(), status.getMessage(),
                        status.getException() );

                }

                return status;

            }

            // A different message turns into a parent MultiStatus holding the original status as
            // child. MultiStatus would otherwise take its severity from the child, so the
            // anonymous subclass pins the requested severity when they differ.
            if ( ( status.getMessage() != null ) || ( status.getException() != null ) )
            {

                MultiStatus multiStatus;

                if ( status.getSeverity() == severity )
                {

                    multiStatus = new MultiStatus( "oracle.eclipse.tools.common.services", IStatus.OK, message, null ); //$NON-NLS-1$

                }
                else
                {

                    multiStatus = new MultiStatus( "oracle.eclipse.tools.common.services", IStatus.OK, message, null ) //$NON-NLS-1$
                    {

                        @Override
                        public int getSeverity()
                        {

                            return severity;

                        }

                    };

                }

                multiStatus.add( status );

                return multiStatus;

            }

            // A CoreException whose status has neither message nor exception contributes nothing,
            // so it is dropped and only the message, if any, is used.
            throwable = null;

        }

        // With nothing to report the result is null, which callers of the createStatus variants
        // must expect.
        if ( ( message == null ) && ( throwable == null ) )
        {

            return null;

        }

        if ( throwable == null )
        {

            return new Status( severity, "oracle.eclipse.tools.common.services", message ); //$NON-NLS-1$

        }

        MultiStatus multiStatus;

        // Without a message one is taken from the throwable, falling back to getMessage and
        // finally to the class name, so the status message is never null.
        if ( message == null )
        {

            message = throwable.getLocalizedMessage();

            if ( message == null )
            {

                message = throwable.getMessage();

                if ( message == null )
                {

                    message = throwable.getClass().getName();

                }

            }

            // Only a throwable with a cause needs a MultiStatus; the cause chain is then added as
            // nested children through the recursive call below, one level per cause.
            if ( throwable.getCause() == null )
            {

                return new Status( severity, "oracle.eclipse.tools.common.services", message, throwable ); //$NON-NLS-1$

            }

            multiStatus = new MultiStatus( "oracle.eclipse.tools.common.services", IStatus.OK, message, throwable ); //$NON-NLS-1$

            throwable = throwable.getCause();

        }
        else
        {

            multiStatus = new MultiStatus( "oracle.eclipse.tools.common.services", IStatus.OK, message, null ); //$NON-NLS-1$

        }

        // The child is built with a null message, so it derives its own message and follows the
        // throwable's cause chain further.
        multiStatus.add( createStatus( severity, throwable ) );

        return multiStatus;

    }

    /**
     * Returns the leaf status of the given <code>status</code>.
     *
     * @param status
     *        a status
     * @return the leaf status of the given <code>status</code>
     */
    public static IStatus getLeafStatus( IStatus status )
    {

        // Follows the first child at each level only; siblings are never inspected.
        return ( ( status != null ) && ( status.getChildren().length > 0 ) ) ? getLeafStatus( status.getChildren()[ 0 ] ) : status;

    }

    /**
     * Converts the first letter in the given string into <b>upper case</b>.
     *
     * @param string
     *        a string
     * @return a modified <code>string</code> or the same <code>string</code>
     * @see Character#toTitleCase(int)
     */
    public static String upperCaseFirstLetter( String string )
    {

        if ( !isEmpty( string ) )
        {

            // Works on the first code point, not the first char, so a supplementary character made
            // of a surrogate pair is converted as one unit; count is 1 or 2.
            int cp = string.codePointAt( 0 );
            int count = Character.charCount( cp );

            StringBuilder sb = new StringBuilder( string.length() );

            // Title case, not upper case, which differs for some digraph letters.
            sb.appendCodePoint( Character.toTitleCase( cp ) );

            if ( count < string.length() )
            {

                sb.append( string.substring( count ) );

            }

            return sb.toString();

        }

        return string;

    }

    /**
     * Converts the first letter in the given string into <b>lower case</b>.
     *
     * @param string
     *        a string
     * @return a modified <code>string</code> or the same <code>string</code>
     * @see Character#toLowerCase(int)
     */
    public static String lowerCaseFirstLetter( String string )
    {

        if ( !isEmpty( string ) )
        {

            // Same code point handling as upperCaseFirstLetter, so surrogate pairs are lowered
            // whole.
            int cp = string.codePointAt( 0 );
            int count = Character.charCount( cp );

            StringBuilder sb = new StringBuilder( string.length() );

            sb.appendCodePoint( Character.toLowerCase( cp ) );

            if ( count < string.length() )
            {

                sb.append( string.substring( count ) );

            }

            return sb.toString();

        }

        return string;

    }

    /**
     * Returns an accessible resource among the specified <code>resource</code>
     * and <code>resource</code> ancestors.
     */
    public static IResource getAccessibleResource( IResource resource )
    {

        IResource res = resource;

        // Climbs only through files, folders and projects; reaching the workspace root or null
        // ends the walk with no accessible resource.
        while ( ( res instanceof IFile ) || ( res instanceof IFolder ) || ( res instanceof IProject ) )
        {

            if ( res.isAccessible() )
            {

                return res;

            }

            res = res.getParent();

        }

        return null;

    }

    /**
     * Returns whether <code>container</code> is a parent of <code>resource</code>.
     *
     * @param container
     *        a container
     * @param resource
     *        a resource
     * @return <code>true</code> if <code>container</code> is a parent of
     *         <code>resource</code>, <code>false</code> otherwise
     */
    public static boolean contains( IContainer container, IResource resource )
    {

        if ( ( container != null ) && ( resource != null ) )
        {

            IResource parent = resource;

            // The resource itself is tested first, so a container counts as containing itself.
            while ( parent != null )
            {

                if ( container.equals( parent ) )
                {

                    return true;

                }

                parent = parent.getParent();

            }

            // The workspace root matches every resource of its workspace, even when the parent
            // walk does not end on it.
            if ( ( container instanceof IWorkspaceRoot ) && container.equals( resource.getWorkspace().getRoot() ) )
            {

                return true;

            }

        }

        return false;

    }

    /**
     * Returns true if any one of the given objects is <code>equal</code> to the
     * object. objects may be <code>null</code>. Does the magic about
     * <code>arrays</code>.
     *
     * @param object
     * @param objectToBeEqualOrNot
     * @return <code>true</code> if <code>object</code> is <code>equal</code> to
     *         <code>objectToBeEqualOrNot</code>
     */
    public static boolean equals( Object object, Object objectToBeEqualOrNot )
    {

        // Identity covers both being null, so the null check below only sees the case where
        // exactly one side is null.
        if ( object == objectToBeEqualOrNot )
        {

            return true;

        }

        if ( ( object == null ) || ( objectToBeEqualOrNot == null ) )
        {

            return false;

        }

        if ( object.equals( objectToBeEqualOrNot ) )
        {

            return true;

        }

        // Arrays do not override equals, so Object[] operands are compared element by element,
        // recursing through this method so nested arrays and nulls inside them are handled too.
        if ( object instanceof Object[] )
        {

            if ( !( objectToBeEqualOrNot instanceof Object[] ) )
            {

                return false;

            }

            Object[] a1 = (Object[]) object;
            Object[] a2 = (Object[]) objectToBeEqualOrNot;

            if ( a1.length != a2.length )
            {

                return false;

            }

            for ( int i = 0; i < a1.length; i++ )
            {

                if ( !equals( a1[ i ], a2[ i ] ) )
                {

                    return false;

                }

            }

            return true;

        }

        // Reached only when plain equals failed and the operands are not Object[]; primitive
        // arrays of different component types are never equal, and any other non-array pair is
        // unequal here.
        return ( object instanceof boolean[] )
            ? objectToBeEqualOrNot instanceof boolean[] && Arrays.equals( (boolean[]) object, (boolean[]) objectToBeEqualOrNot )
            : ( object instanceof byte[] )
            ? objectToBeEqualOrNot instanceof byte[] && Arrays.equals( (byte[]) object, (byte[]) objectToBeEqualOrNot )
            : ( object instanceof char[] )
            ? objectToBeEqualOrNot instanceof char[] && Arrays.equals( (char[]) object, (char[]) objectToBeEqualOrNot )
            : ( object instanceof double[] )
            ? objectToBeEqualOrNot instanceof double[] && Arrays.equals( (double[]) object, (double[]) objectToBeEqualOrNot )
            : ( object instanceof float[] )
            ? objectToBeEqualOrNot instanceof float[] && Arrays.equals( (float[]) object, (float[]) objectToBeEqualOrNot )
            : ( object instanceof int[] )
            ? objectToBeEqualOrNot instanceof int[] && Arrays.equals( (int[]) object, (int[]) objectToBeEqualOrNot )
            : ( object instanceof long[] )
            ? objectToBeEqualOrNot instanceof long[] && Arrays.equals( (long[]) object, (long[]) objectToBeEqualOrNot )
            : ( object instanceof short[] )
            ? objectToBeEqualOrNot instanceof short[] && Arrays.equals( (short[]) object, (short[]) objectToBeEqualOrNot )
            : false;

    }

    /**
     * Trims the leading path separator.
     */
    public static String trimLeadingSeparator( String location )
    {

        // A lone "/" or "\" is kept, so the result is never emptied by the trim.
        if ( location != null && location.length() > 1 )
        {

            char c = location.charAt( 0 );

            if ( c == '/' || c == '\\' )
            {

                return location.substring( 1 );

            }

        }

        return location;

    }

    /**
     * Wraps tooltip text
     *
     * @param text
     *        the text to be word wrapped
     * @return the word wrapped text
     */
    public static String adjustTooltipText( String text )
    {

        return adjustTooltipText( text, WRAP_LENGTH );

    }

    /**
     * Wraps tooltip text
     *
     * @param text
     *        the text to be word wrapped
     * @param wrapLength
     *        indicates the maximum number of characteres per line
     * @return the word wrapped text
     */
    public static String adjustTooltipText( String text, int wrapLength )
    {

        // Validates the arguments, no text, no word wrap.
        //
        if ( text == null || text.length() < wrapLength )
        {

            return text;

        }

        // First step, the end line chars '\n' are replaced with spaces, and
        // also double spaces are tried to be kept to one.
        //
        text = text.replace( '\n', ' ' );
        text = text.replace( '\t', ' ' );
        // A single replace pass turns every pair into one space, so three spaces become two; the
        // resulting empty words from split keep the extra space in the output.
        text = text.replace( "  ", " " ); //$NON-NLS-1$//$NON-NLS-2$

        int length = text.length();

        StringBuilder tempText = new StringBuilder();

        // The text is split spaces.
        //
        String[] words = text.split( " " ); //$NON-NLS-1$

        // We get how many times the text should be wrapped.
        //
        Integer wrapCount = Integer.valueOf( length / wrapLength );

        // Counters.
        //
        int wordCounter = 0;
        int wrapCounter = 0;
        int wordCount = words.length;

        // Runs wrapCount + 1 passes, e.g. 130 chars at 60 gives wrapCount 2 and three passes; any
        // words left when the passes run out are dropped from the result.
        while ( wrapCounter <= wrapCount )
        {

            StringBuilder line = new StringBuilder();

            while ( wordCounter < wordCount )
            {

                line.append( words[ wordCounter++ ] );

                // A word that alone is longer than wrapLength still goes on its own line; lines
                // are never split mid word, so a line can exceed wrapLength.
                if ( line.length() + 1 > wrapLength )
                {

                    line.append( '\n' );
                    break;

                }

                line.append( ' ' );

            }

            tempText.append( line );
            wrapCounter++;

        }

        text = tempText.toString().trim();

        return text;

    }

    /**
     * Returns the first element in the collection.
     *
     * @param collection
     *        a collection
     * @return the first element in the collection or <code>null</code> if the
     *         collection is empty or it was <code>null</code>
     */
    public static <T> T getFirstElement( Collection<? extends T> collection )
    {

        // Indexed access is used only for random-access lists; other collections use their
        // iterator, whose first element depends on the collection's order.
        return collection != null && !collection.isEmpty()
            ? collection instanceof List && ( collection instanceof RandomAccess ) ? ( (List<? extends T>) collection ).get( 0 )
            : collection.iterator().next()
            : null;

    }

    /**
     * Returns the first element in the specified <code>array</code>.
     *
     * @param array
     *        the array to return the first element
     * @return the first element if it exists, <code>null</code> otherwise
     */
    public static <T> T getFistElement( T[] array )
    {

        return array != null && array.length != 0 ? array[ 0 ] : null;

    }

    /**
     * Pushes unique entries into a map.
     *
     * @param mapToGrow
     * @param mapToInclude
     */
    public static <K, V> void putUniqueEntries( Map<K, V> mapToGrow, Map<? extends K, ? extends V> mapToInclude )
    {

        if ( mapToGrow != null && mapToInclude != null && !mapToInclude.isEmpty() )
        {

            // Keys already present are never overwritten; an empty target takes everything in one
            // putAll.
            if ( !mapToGrow.isEmpty() )
            {

                for ( Map.Entry<? extends K, ? extends V> entryToInclude : mapToInclude.entrySet() )
                {

                    if ( !mapToGrow.containsKey( entryToInclude.getKey() ) )
                    {

                        mapToGrow.put( entryToInclude.getKey(), entryToInclude.getValue() );

                    }

                }

            }
            else
            {

                mapToGrow.putAll( mapToInclude );

            }

        }

    }

    /**
     * Replacement method for {@link IAdaptable#getAdapter(Class)}, avoid the
     * null check and check the instance of an object.
     */
    public static <T> T getAdapter( IAdaptable adaptable, Class<T> adapter )
    {

        if ( adaptable != null && adapter != null )
        {

            Object adapted = adaptable.getAdapter( adapter );

            // The isInstance test also filters out a null or wrongly typed adapter, so only a
            // value of the requested type is returned.
            if ( adapter.isInstance( adapted ) )
            {

                return adapter.cast( adapted );

            }

        }

        return null;

    }

    /**
     * Replacement for {@link IDisposable} look ups.
     */
    public static void dispose( Collection<? extends IDisposable> disposables )
    {

        if ( disposables != null )
        {

            for ( IDisposable disposable : disposables )
            {

                // Null elements are not skipped; a null in the collection throws before later
                // elements are disposed.
                disposable.dispose();

            }

        }

    }

    /**
     * Replacement for {@link IDisposable} look ups.
     */
    public static void dispose( IDisposable[] disposables )
    {

        if ( disposables != null )
        {

            for ( int i = 0; i < disposables.length; i++ )
            {

                disposables[ i ].dispose();

            }

        }

    }

    /**
     * Transform the specified collection into an unmodifiable list, pruned from
     * non unique instances of the same element if the <code>collection</code> was
     * a set.
     *
     * @return an unmodifiable list.
     */
    public static <T> List<T> toUnmodifiablePrunedList( Collection<? extends T> collection )
    {

        // Despite the name, no duplicates are removed here; the copy holds whatever the collection
        // held, in its iteration order.
        return collection == null || collection.isEmpty()
            ? Collections.<T>emptyList()
            : Collections.<T>unmodifiableList( new ArrayList<T>( collection ) );

    }

    /**
     * IStatus search method by severity and code.
     *
     * @return the found status or <code>null</code>.
     */
    public static IStatus getStatus( IStatus status, int severity, int code )
    {

        if ( status != null )
        {

            // Depth-first and preorder: the status itself is checked before its children, and the
            // first match in child order wins.
            if ( status.getSeverity() == severity && status.getCode() == code )
            {

                return status;

            }

            IStatus[] children = status.getChildren();

            if ( children != null && children.length > 0 )
            {

                for ( int i = 0; i < children.length; i++ )
                {

                    IStatus found = getStatus( children[ i ], severity, code );

                    if ( found != null )
                    {

                        return found;

                    }

                }

            }

        }

        return null;

    }

    /**
     * Returns the content type id for the given <code>file</code>.
     *
     * @param file
     *        the file
     * @return the content type id for the given <code>file</code> or
     *         <code>null</code> if it was not found, the <code>file</code> was
     *         <code>null</code> or it did not exist.
     */
    public static String getContentTypeId( IFile file )
    {

        if ( file != null )
        {

            try
            {

                IContentDescription description = file.getContentDescription();

                if ( description == null )
                {

                    return null;

                }

                IContentType contentType = description.getContentType();

                if ( contentType == null )
                {

                    return null;

                }

                return contentType.getId();

            }
            catch ( CoreException exception )
            {

                // Content description failures, for example a file that does not exist, are
                // reported as no content type.
                return null;

            }

        }

        return null;

    }

    /**
     * Returns the {@link IFile} corresponding to the specified <code>object</code>.
     *
     * @param object
     *            object
     * @return the {@link IFile} under the specified <code>object</code> or
     *         <code>null</code> if it wasn't found
     */
    public static IFile getFile( final EObject object )
    {

        if ( object != null )
        {

            return getFile( object.eResource() );

        }

        return null;

    }

    /**
     * Returns the {@link IFile} corresponding to the specified <code>resource</code>.
     *
     * @param resource
     *            resource
     * @return the {@link IFile} under the specified <code>resource</code> or
     *         <code>null</code> if it wasn't found
     */
    public static IFile getFile( final Resource resource )
    {

        // Without the resources bundle there is no workspace to resolve files in, so no file can
        // be returned.
        if ( !EMFPlugin.IS_RESOURCES_BUNDLE_AVAILABLE )
        {

            return null;

        }

        if ( resource != null )
        {

            URI uri = resource.getURI();

            if ( uri != null )
            {

                // If we have a platform URI, we won't need to resolve it.
                //
                if ( !uri.isPlatformResource() )
                {

                    uri = getURIConverter( resource ).normalize( uri );

                }

                return getFile( uri );

            }

        }

        return null;

    }

    /**
     * 
     * Returns the {@link IFile} corresponding to the given <code>uri</code>.
     *
     * @param uri
     *            the URI of the corresponding {@link IFile}
     * @return the {@link IFile} corresponding to the given <code>uri</code> or
     *         <code>null</code> if no such {@link IFile} was found
     */
    public static IFile getFile( final URI uri )
    {

        // Only platform resource URIs map to workspace files; the returned handle may name a file
        // that does not exist.
        return ( uri != null ) && uri.isPlatformResource()
            ?
            ResourcesPlugin.getWorkspace().getRoot().getFile( new Path( uri.toPlatformString( true ) ) )
            :
            null;

    }

    /**
     * If a resource set is associated with the <code>resource</code> its URI
     * converter should be returned, the pertinent for the physical mapping,
     * otherwise the URI converter from the {@link URIConverter instance}
     * singleton.
     *
     * @param resource
     *            a resource
     * @return the uri converter to be used to normalize the resource URI
     */
    public static URIConverter getURIConverter( Resource resource )
    {

        return ( resource != null ) && ( resource.getResourceSet() != null )
            ?
            resource.getResourceSet().getURIConverter()
            :
            URIConverter.INSTANCE;

    }

    /**
     * Filters the specified <code>collection</code> to remove all elements that
     * are not instances of given <code>type</code>. The returned list is always a
     * new list so it is safe to modify it.
     *
     * @param type
     *            an element to be able to infer type
     * @param collection
     *            the collection to be filtered
     * @return the collection without elements that was not instance of
     *         <code>type</code>.
     */
    public static <T> List<T> filter( Class<T> type, Collection<?> collection )
    {

        if ( collection == null || collection.isEmpty() || type == null )
        {

            return new ArrayList<T>( 0 );

        }

        List<T> list = new ArrayList<T>( collection.size() );

        for ( Object element : collection )
        {

            if ( type.isInstance( element ) )
            {

                list.add( type.cast( element ) );

            }

        }

        // When nothing was filtered out the sized list is returned directly; otherwise a copy is
        // returned, so the result is always a new list.
        if ( collection.size() == list.size() )
        {

            return list;

        }

        return new ArrayList<T>( list );

    }

    /**
     * Filters the specified <code>array</code> to remove all elements that are
     * not instances of given <code>type</code>. The returned list is always a
     * new list so it is safe to modify it.
     *
     * @param type
     *            an element to be able to infer type
     * @param array
     *            the array to be filtered
     * @return the array without elements that was not instance of
     *         <code>type</code>.
     */
    public static <T> List<T> filter( Class<T> type, Object[] array )
    {

        if ( array == null || array.length == 0 || type == null )
        {

            return new ArrayList<T>( 0 );

        }

        List<T> list = new ArrayList<T>( array.length );

        for ( int i = 0; i < array.length; i++ )
        {

            if ( type.isInstance( array[ i ] ) )
            {

                list.add( type.cast( array[ i ] ) );

            }

        }

        if ( array.length == list.size() )
        {

            return list;

        }

        return new ArrayList<T>( list );

    }

    /**
     * Returns whether <code>container</code> is an ancestor of <code>resource</code>.
     *
     * @param container
     *            a container that should be an ancestor or not
     * @param resource
     *            a resource that is parented or not in <code>container</code>
     * @return <code>true</code> if <code>container</code> is a parent of
     *         <code>resource</code>, <code>false</code> otherwise
     */
    public static boolean isAncestor( IContainer container, IResource resource )
    {

        if ( ( container != null ) && ( resource != null ) )
        {

            // Starts from the parent, so a container is never its own ancestor, unlike contains.
            IContainer aux = resource.getParent();

            while ( aux != null )
            {

                if ( aux.equals( container ) )
                {

                    return true;

                }

                aux = aux.getParent();

            }

        }
        else
        {

            return false;

        }

        return false;

    }

    /**
     * Joins an array of strings using a given delimiter.
     *
     * @param strings
     *            the strings to join
     * @param delimiter
     *            a delimiter like <code>
     * , </code> or <code>, </code>
     * @return String
     */
    public static String delimit( String[] strings, String delimiter )
    {

        if ( strings != null && ( delimiter != null ) && strings.length > 0 )
        {

            StringBuilder buf = new StringBuilder();

            for ( String string : strings )
            {

                buf.append( string ).append( delimiter );

            }

            // Drops the trailing delimiter appended after the last element, e.g. {"a","b"} with ",
            // " gives "a, b, " and then "a, b". Null elements are appended as the text "null".
            return buf.toString().substring( 0, buf.toString().length() - delimiter.length() );

        }

        // Null array, null delimiter and empty array all yield the empty string, never null.
        return "";

    }

    /**
     * Returns <code>n</code> repetitions of given <code>string</code>. For
     * instance "=" with 10 repetitions gives:
     * <code>==========</code>.
     *
     * @param string
     *            a string to be repeated
     * @param n
     *            number of repetitions
     * @return String
     */
    public static String repeat( String string, int n )
    {

        // Builds n zeros with a zero-padded format and swaps each '0' for the string, e.g. "="
        // with n 3 gives "%03d" -> "000" -> "===". A null or empty string is returned as is for
        // any positive n, and n of zero or less gives "".
        return ( n <= 0 ) ? "" : ( isEmpty( string ) || ( n == 1 ) ) ? string
            : String.format( "%0" + n + "d", 0 ).replace( "0", string );

    }

    /**
     * Pushes into the multi status the given <code>status</code>, just in the
     * case its severity is different from {@link IStatus#OK} or
     * {@link IStatus#CANCEL}.
     * <p>
     * This is a method replacement for these complex statements:<br/>
     *
     * <pre>
     * IStatus status = service.doValidate(...);
     * if ( ( status != null ) && !status.isOK()
     *  && ( status.getSeverity() != IStatus.CANCEL ) )
     * {
     *  // log, print or add
     * }
     * </pre>
     *
     * @param multiStatus
     *            a multi status
     * @param status
     *            a status to be added to the multi status just in the case it is
     *            different from {@link IStatus#OK} or {@link IStatus#CANCEL}
     * @return <code>true</code> if the <code>status</code> was added,
     *         <code>false</code> otherwise
     */
    public static boolean addNotOKStatus( MultiStatus multiStatus, IStatus status )
    {

        if ( ( status != null ) && !status.isOK() && ( status.getSeverity() != IStatus.CANCEL ) )
        {

            multiStatus.add( status );

            return true;

        }

        return false;

    }

    /**
     * Returns a list of valid resource bundle names for the supplied bundle name
     * and locale.
     *
     * @param baseName
     *            product context bundle name for L10n
     * @param locale
     *            the locale, can be <code>null</code> uses the default locale
     * @return an unmodifiable list of bundle names based on the given
     *         <code>baseName</code> and <code>locale</code> which is needed for
     *         the right bundle lookup
     */
    public static List<? extends String> getBundleNames( String baseName, Locale locale )
    {

        if ( !isEmpty( baseName ) )
        {

            if ( locale == null )
            {

                locale = Locale.getDefault();

            }

            // Uses the standard bundle control so the candidate order matches ResourceBundle
            // lookup, most specific locale first and the base name last.
            ResourceBundle.Control control = ResourceBundle.Control.getControl( ResourceBundle.Control.FORMAT_DEFAULT );

            List<Locale> candidateLocales = control.getCandidateLocales( baseName, locale );

            if ( ( candidateLocales != null ) && !candidateLocales.isEmpty() )
            {

                List<String> list = new ArrayList<>( candidateLocales.size() );

                for ( Locale candidateLocale : candidateLocales )
                {

                    list.add( control.toBundleName( baseName, candidateLocale ) );

                }

                return toUnmodifiablePrunedList( list );

            }

        }

        return Collections.emptyList();

    }

    /**
     * Sets the given <code>value</code> of the given <code>structuralFeature</code>
     * for the given <code>eObject</code>, or unsets the
     * <code>value</code>.
     *
     * @param eObject
     *            the object to be modified
     * @param structuralFeature
     *            the feature of the object that should be modified
     * @param value
     *            the value to set
     */
    public static void setValue( EObject eObject, EStructuralFeature structuralFeature, Object value )
    {

        // For unsettable features, setting the default value unsets the feature instead, so the
        // model reports it as not set; default and value are compared with the array-aware equals.
        if ( structuralFeature.isUnsettable() && equals( structuralFeature.getDefaultValue(), value ) )
        {

            eObject.eUnset( structuralFeature );

        }
        else
        {

            eObject.eSet( structuralFeature, value );

        }

    }

    /**
     * Converts the given <code>resource</code> to a {@link java.net.URI} like
     * <code>platform:/resource/FolderName/FileName</code>. The URI is only parsed
     * and not checked.
     *
     * @param resource
     *            the resource to be checked
     * @return the corresponding {@link java.net.URI} representing a workspace
     *         resource or <code>null</code>
     */
    public static java.net.URI toPlatformResourceURI( IResource resource )
    {

        return resource != null
            ? java.net.URI.create( URI.createPlatformResourceURI( resource.getFullPath().toString(), true ).toString() )
            : null;

    }

    /**
     * Converts an Eclipse URI to a resource.
     *
     * @param eclipseURI
     *            the URI representing an Eclipse resource URI
     * @return the found resource, the corresponding resource or <code>null</code>
     *         if no resource was matched against
     */
    public static IResource toResource( java.net.URI eclipseURI )
    {

        if ( eclipseURI != null )
        {

            org.eclipse.emf.common.util.URI emfURI = org.eclipse.emf.common.util.URI.createURI( eclipseURI.toString() );

            if ( emfURI.isPlatformResource() )
            {

                String platformString = emfURI.toPlatformString( true );

                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

                // An existing member of any type is preferred; otherwise a file handle is
                // returned, so the result is non-null for any platform resource URI.
                IResource resource = root.findMember( platformString );

                if ( resource == null )
                {

                    resource = root.getFile( new Path( platformString ) );

                }

                return resource;

            }

        }

        return null;

    }

    /**
     * A candidate "looks likely a relative location" if there is no colon in the
     * location prior to the first question mark.
     *
     * @param location
     *            a possible location
     * @return <code>true</code> if the location likely looks like a relative
     *         location
     */
    private static boolean looksLikeRelativeLocation( String location )
    {

        int colonIndex = location.indexOf( ':' );

        // A colon after the first question mark belongs to the query and does not make the
        // location absolute. With no question mark any colon counts as absolute.
        int questionIndex = location.indexOf( '?' );

        if ( colonIndex >= 0 && ( questionIndex < 0 || colonIndex <= questionIndex ) )
        {

            // There's a colon present before the first question mark. This is
            // likely an absolute URI.
            //
            return false;

        }

        return true;

    }

    /**
     * Converts a relative location to an Eclipse URI, resolved against the
     * specified <code>container</code>.
     *
     * @param container
     *            the parent container of <code>location</code>
     * @param location
     *            a relative location
     * @return an Eclipse URI with an absolute path or <code>null</code> if could
     *         not be found
     */
    public static java.net.URI resolveToPlatformResourceURI( IContainer container, String location )
    {

        if ( ( container == null ) || isEmpty( location ) )
        {

            return null;

        }

        java.net.URI uri = null;

        try
        {

            // A leading separator is dropped so the location resolves under the container rather
            // than as a root path.
            uri = new java.net.URI( trimLeadingSeparator( location ) );

            if ( uri.isAbsolute() )
            {

                return uri;

            }

            org.eclipse.emf.common.util.URI emfURI = org.eclipse.emf.common.util.URI.createPlatformResourceURI(
                container.getFullPath().toString(), true );

            // The relative part is appended as text after the container URI, so ".." segments are
            // kept as written and not resolved.
            emfURI = org.eclipse.emf.common.util.URI.createURI( emfURI.toString() + '/' + uri.toString() );

            return new java.net.URI( emfURI.toString() );

        }
        catch ( Exception ex )
        {

            // Malformed locations fall through to the workspace lookup below instead of failing.
            uri = null;

        }

        if ( uri == null )
        {

            // Property values sometime hold paths like
            // "${WebContentRoot}/${pages}/welcome${oracle}.html" which are not
            // valid URIs
            // because of characters '{' and '}'. So, we make one attempt to check
            // if the colon in the path (if any) is before the question mark, in
            // which case, it is probably an absolute path.
            //
            if ( looksLikeRelativeLocation( location ) )
            {

                IResource resource = container.findMember( location );

                if ( resource == null )
                {

                    resource = container.getFile( new Path( location ) );

                }

                if ( resource != null )
                {

                    uri = toPlatformResourceURI( resource );

                }

            }

        }

        return uri;

    }

    /**
     * Converts an eclipse URI to a location relative to the specified
     * <code>container</code>.
     *
     * @param container
     *            the reference container
     * @param eclipseURI
     *            the Eclipse URI to be converted
     * @return the relative location to <code>container</code>, or given
     *         <code>eclipseURI</code> if it was already relative, or
     *         <code>null</code> if could not be found
     */
    public static String toEclipsePath( IContainer container, java.net.URI eclipseURI )
    {

        if ( ( container == null ) || ( eclipseURI == null ) )
        {

            return null;

        }

        // If inbound was relative, so should it still be now.
        //
        if ( !eclipseURI.isAbsolute() )
        {

            return eclipseURI.toString();

        }

        IWorkspaceRoot root = container.getWorkspace().getRoot();

        // Get the absolute path of the file.
        //
        IPath path = null;

        org.eclipse.emf.common.util.URI emfURI = org.eclipse.emf.common.util.URI.createURI( eclipseURI.toString() );

        if ( emfURI.isPlatformResource() )
        {

            // This case works for undeployed resources as well.
            //
            path = new Path( emfURI.toPlatformString( false ) );

            IResource resource = root.findMember( path );

            if ( resource == null )
            {

                path = new Path( emfURI.toPlatformString( true ) );

                resource = root.findMember( path );

            }

        }
        else if ( emfURI.isFile() )
        {

            // A file location can map to several workspace resources through links; files are
            // tried before containers.
            IResource[] resources = root.findFilesForLocationURI( eclipseURI );

            if ( ( resources == null ) || ( resources.length == 0 ) )
            {

                // If not file was found, we will check for containers.
                //
                resources = root.findContainersForLocationURI( eclipseURI );

            }

            if ( ( resources != null ) && ( resources.length > 0 ) )
            {

                // Now, try to get a workspace resource, child of the
                // container if possible.
                //
                for ( IResource resource : resources )
                {

                    if ( isAncestor( container, resource ) )
                    {

                        path = resource.getFullPath();

                        break;

                    }

                }

                // Could not find an actual resource within the container, let's
                // grab the first.
                //
                if ( path == null )
                {

                    path = resources[ 0 ].getFullPath();

                }

            }

        }

        if ( path != null )
        {

            // Obtain a relative path.
            //
            path = path.makeRelativeTo( container.getFullPath() );

            // makeRelativeTo may produce ".." segments when the resource lies outside the
            // container.
            return trimLeadingSeparator( path.toString() );

        }

        return null;

    }

    /**
     * Converts an eclipse path to a {@link IResource resource} object, using the
     * specified <code>container</code> as search starting point.
     *
     * @param container
     *            the resource used as search starting point to find the
     *            <code>eclipsePath</code> resource or <code>null</code>
     * @param eclipsePath
     *            the eclipse path, a platform resource URI like <code>platform:/resource/Project/Images/icon.gif</code>, or relative like <code>Images/icon.gif</code>
     * @return the resource corresponding to the eclipse path
     */
    public static IResource toResource( IContainer container, String eclipsePath )
    {

        if ( !isEmpty( eclipsePath ) )
        {

            // Only the exact "platform:/resource/" prefix counts as a platform path; other
            // absolute forms and relative paths without a container give null.
            if ( eclipsePath.startsWith( "platform:/resource/" ) ) //$NON-NLS-1$
            {

                // Converts to an eclipse resource path.
                //
                org.eclipse.emf.common.util.URI emfURI = org.eclipse.emf.common.util.URI.createURI( eclipsePath );

                if ( emfURI.isPlatformResource() )
                {

                    eclipsePath = emfURI.toPlatformString( true );

                    IWorkspaceRoot root = container != null ? container.getWorkspace().getRoot()
                        : ResourcesPlugin.getWorkspace().getRoot();

                    return root.findMember( eclipsePath );

                }

            }
            else if ( container != null && looksLikeRelativeLocation( eclipsePath ) )
            {

                // Look for the relative path location within the container,
                // falling back to a file handle.
                IResource resource = container.findMember( eclipsePath );

                if ( resource == null )
                {

                    resource = container.getFile( new Path( eclipsePath ) );

                }

                return resource;

            }

        }

        return null;

    }

    /**
     * Retrieves the response code from a HTTP HEAD request.
     *
     * @param uri
     *            encoded URI
     * @return an integer with the response of the HTTP HEAD request or
     *         <code>-1</code>
     */
    public static int getHTTPConnectionResponseCode( final java.net.URI uri )
    {

        if ( uri != null )
        {

            try
            {

                URLConnection connection = uri.toURL().openConnection();

                if ( connection instanceof HttpURLConnection )
                {

                    HttpURLConnection httpConnection = (HttpURLConnection) connection;

                    // A HEAD request asks for the status code without the body. Non-HTTP
                    // connections give -1 just like errors.
                    httpConnection.setRequestMethod( "HEAD" );

                    return httpConnection.getResponseCode();

                }

            }
            catch ( Exception ex )
            {

                return -1;

            }

        }

        return -1;

    }

    /**
     * Returns whether an <code>InputStream</code> can be opened from the given
     * <code>uri</code>.
     *
     * @param uri
     *            encoded URI
     * @return <code>true</code> if an <code>InputStream</code> could be opened,
     *         <code>false</code> otherwise
     */
    public static boolean canOpenStream( final java.net.URI uri )
    {

        if ( uri != null )
        {

            // try-with-resources closes the probe stream at once; any failure, including malformed
            // URIs, reads as false.
            try ( InputStream inputStream = uri.toURL().openStream() )
            {

                return inputStream != null;

            }
            catch ( Exception ex )
            {

                return false;

            }

        }

        return false;

    }

    /**
     * Replacement method for an assignment of the exception to a
     * {@link CoreException} that is done by {@link CoreException#getException()}.
     * That assignment might incorrectly assume the given input is always a
     * {@link CoreException} instance.
     *
     * @param throwable
     *            The {@link Throwable} that might be a {@link CoreException}
     *            instance already.
     * @return <code>throwable</code> casted to a {@link CoreException} or a fresh
     *         {@link CoreException} containing <code>throwable</code> if it's not
     *         a {@link CoreException} instance already, or <code>null</code> is
     *         <code>throwable</code> was <code>null</code>.
     */
    public static CoreException toCoreException( Throwable throwable )
    {

        // An existing CoreException is returned as is rather than wrapped again.
        return ( throwable instanceof CoreException )
            ? (CoreException) throwable
            : ( throwable != null )
            ? new CoreException( UsefulUtil.createErrorStatus( throwable ) )
            : null;

    }

    /**
     * Extracts the last segment from the path.
     *
     * @param uri
     *            The {@link java.net.URI} to be extracted from.
     * @param decode
     *            <code>true</code> to evaluate the decoded path
     *            ({@link java.net.URI#getPath()}), <code>false</code> to evaluate
     *            the raw path ({@link java.net.URI#getRawPath()}).
     * @return The last path segment or <code>null</code> if there is no segment.
     */
    public static String getPathLastSegment( final java.net.URI uri, final boolean decode )
    {

        // Opaque URIs such as "mailto:x" have no hierarchical path, so they give null.
        if ( uri != null && !uri.isOpaque() )
        {

            String path = decode ? uri.getPath() : uri.getRawPath();

            if ( !isEmpty( path ) )
            {

                // Get the last segment.
                int index = path.lastIndexOf( '/' );

                if ( index < 0 )
                {

                    // No '/' character was found, so the last path is the last
                    // segment.
                    return path;

                }

                if ( index == path.length() - 1 )
                {

                    // The last char in the path is a '/' character. The system
                    // must compact the path by removing all trailing '/'
                    // characters.
                    int length = path.length();

                    // Strips every trailing slash, e.g. "/a/b//" gives "/a/b" and then segment
                    // "b". A path of only slashes ends at length 0 and gives null from the final
                    // checks.
                    while ( ( length > 0 ) && ( path.charAt( length - 1 ) == '/' ) )
                    {

                        length--;

                    }

                    if ( length >= path.length() )
                    {

                        // No trailing '/' character was removed.
                        return null;

                    }

                    if ( length > 0 )
                    {

                        // Take the path up to that position and identify the last
                        // '/' character.
                        path = path.substring( 0, length );

                        index = path.lastIndexOf( '/' );

                    }

                }

                if ( index < 0 )
                {

                    // This is a segment in itself.
                    return path;

                }

                if ( index < path.length() - 1 )
                {

                    // The '/' character has at least one character after it.
                    // Compute that segment.
                    return path.substring( index + 1 );

                }

            }

        }

        return null;

    }

    /**
     * Converts an {@link IResource} to a <code>file</code> in the native file
     * system, supporting locations under a workspace or linked in the workspace file
     * system.
     *
     * @param resource
     *            an {@link IResource}
     * @return a <code>file</code> in the native file system, or <code>null</code>.
     * @throws CoreException
     *             if the <code>resource</code> could not be converted to a
     *             <code>file</code>
     */
    public static File toFileSystem( final IResource resource ) throws CoreException
    {

        if ( resource != null )
        {

            // Linked resources use their raw location, which may keep path variables unresolved.
            final java.net.URI uri = resource.isLinked()
                ? resource.getRawLocationURI()
                : resource.getLocationURI();

            return toFileSystem( uri );

        }

        // The resource is not in a file system.
        return null;

    }

    /**
     * Convert an Eclipse {@link java.net.URI URI} to a File object in the native
     * file system.
     *
     * @param eclipseURI
     *            the Eclipse URI of an {@link IResource}
     * @return a {@link File} object in the native file system, or
     *         <code>null</code>.
     * @throws CoreException
     *             an exception that encapsulates the {@link IStatus status} for
     *             the error might be produced during the transformation for
     *             further diagnostics
     */
    public static File toFileSystem( final java.net.URI eclipseURI ) throws CoreException
    {

        if ( eclipseURI != null )
        {

            // There are multiple strategies beyond getting a File object from
            // an Eclipse URI. The first method is to get a store for the
            // URI and return it as a local file.
            try
            {

                // The file system store is tried first; failures fall through to the URL route,
                // which handles schemes EFS does not know.
                IFileStore store = EFS.getStore( eclipseURI );

                if ( store != null )
                {

                    return store.toLocalFile( EFS.NONE, null );

                }

            }
            catch ( CoreException coreException )
            {

                // Swallow this exception, since the resource might be on scheme
                // plug-in instead of file.
                // Proceed to the next step.

            }

            try
            {

                // Convert to a file URL (file://{path to resource}) and then
                // to a file system object using a File object.
                URL url = FileLocator.toFileURL( eclipseURI.toURL() );

                try
                {

                    // url.toURI fails for paths with spaces or other characters invalid in URIs;
                    // the raw path from the URL is then used as is.
                    return new File( url.toURI() );

                }
                catch ( Exception ex )
                {

                    // Just in the case the location contains spaces and other
                    // invalid characters according to RFC 2396. Now, the path
                    // has
                    // to be processed through the URL class to get a internal
                    // processing and stripping of invalid characters.
                    String path = url.getPath();

                    return new File( path );

                }

            }
            catch ( Exception exception )
            {

                // There seems to be no option but to throw an exception.
                throw new CoreException( UsefulUtil.createErrorStatus( exception ) );

            }

        }

        // The resource is not in a file system.
        return null;

    }

    /**
     * Returns whether the given <code>string</code> has any character different
     * from white space, i.e., when checking through <code>\S</code>.
     *
     * @param string
     *            a string to be checked
     * @return <code>true</code> if the <code>string</code> contains any character
     *         different from white space,<br/>
     *         <code>false</code> if it is <code>null</code> or <i>ONLY</i>
     *         contains white space chars
     */
    public static boolean hasNonWhitespaceCharacter( String string )
    {

        // The empty check avoids running the pattern on null.
        return !isEmpty( string ) && NOT_WHITE_SPACE_PATTERN.matcher( string ).find();

    }

    /**
     * Returns the first element that is contained by both given collections.
     *
     * @param collection1
     *            the first collection
     * @param collection2
     *            the second collection
     * @param <T>
     *            type of the objects
     * @return the first element that is contained by both given collections
     *         (optimized to have constant performance as much as possible), or
     *         <code>null</code> if there are no common elements
     */
    @SuppressWarnings( "unchecked" )
    public static <T> T getFirstIntersectionElement( Collection<? extends T> collection1,
                                                     Collection<?> collection2 )
    {

        if ( ( collection1 == null ) || ( collection2 == null ) || collection1.isEmpty() || collection2.isEmpty() )
        {

            return null;

        }

        Collection<?> bigger;
        Collection<?> smaller;

        // Ties keep collection1 as the bigger one, so its order decides which element is found
        // first.
        if ( collection1.size() >= collection2.size() )
        {

            bigger = collection1;
            smaller = collection2;

        }
        else
        {

            bigger = collection2;
            smaller = collection1;

        }

        // Set lookups are used when either side is a set; contains uses the set's own equality,
        // not the array-aware equals used for lists.
        if ( bigger instanceof Set<?> )
        {

            // Try with one of each, and see if we find a quick match.
            //
            for ( Object object : smaller )
            {

                if ( bigger.contains( object ) )
                {

                    return (T) object;

                }

            }

            return null;

        }
        else if ( smaller instanceof Set<?> )
        {

            // Try with one of each, and see if we find a quick match.
            //
            for ( Object object : bigger )
            {

                if ( smaller.contains( object ) )
                {

                    return (T) object;

                }

            }

            return null;

        }

        // For lists, at least to be faster in the search by searching on the smaller
        // one.
        //
        for ( Object object : bigger )
        {

            for ( Object otherObject : smaller )
            {

                if ( equals( object, otherObject ) )
                {

                    return (T) object;

                }

            }

        }

        return null;

    }

    /**
     * Returns the new moved resource if it was moved to the same class as the
     * specified <code>type</code>.
     *
     * @param type
     *            the type to cast a new resource if available
     * @param delta
     *            a delta
     * @return the new moved resource if any, or <code>null</code>
     */
    public static <T extends IResource> T getMovedToResource( Class<T> type, IResourceDelta delta )
    {

        // Only deltas flagged MOVED_TO have a target path; a missing target or one of another type
        // gives null.
        if ( ( type != null ) && ( delta != null ) && ( ( delta.getFlags() & IResourceDelta.MOVED_TO ) != 0 ) )
        {

            IPath movedToPath = delta.getMovedToPath();

            if ( movedToPath != null )
            {

                IResource newResource = ResourcesPlugin.getWorkspace().getRoot().findMember( movedToPath );

                if ( type.isInstance( newResource ) )
                {

                    return type.cast( newResource );

                }

            }

        }

        return null;

    }

    /**
     * Returns the index and size of the containment list in which given
     * <code>eObject</code> is contained.
     *
     * @param eObject
     *            an object contained in a {@link List}
     * @return an array of two <code>int</code> elements. The first value is the
     *         index of the object in the containment list, and the second value
     *         is the size of the list; or <code>null</code> if not found.
     */
    public static int[] getContainmentListIndexAndSize( EObject eObject )
    {

        if ( eObject != null )
        {

            EObject container = eObject.eContainer();

            if ( container != null )
            {

                EStructuralFeature structuralFeature = eObject.eContainingFeature();

                if ( structuralFeature != null )
                {

                    Object value = container.eGet( structuralFeature );

                    if ( value instanceof List<?> )
                    {

                        List<?> list = (List<?>) value;

                        // indexOf uses equals, so with duplicates the first equal element's index
                        // is given.
                        int index = list.indexOf( eObject );

                        if ( index >= 0 )
                        {

                            return new int[]{ index, list.size() };

                        }

                    }

                }

            }

        }

        return null;

    }

    /**
     * Returns the extension (or suffix) of this <code>fileName</code>, and
     * <code>null</code> if this <code>fileName</code> had no suffix. The file name
     * extension is then any string following the last dot <code>'.'</code> that
     * appears in <code>fileName</code>.
     * <p>
     * E.g. <b>file.txt</b> would return <b>txt</b><br/>
     * <b>file.properties</b> would return <b>properties</b><br/>
     * <b>file.1.2.3</b> would return <b>3</b><br/>
     * <b>file.dot-in-the-end.</b> would return <i>null</i><br/>
     * <b>file-without-extension</b> would return <i>null</i>
     * </p>
     *
     * @param fileName
     *            <code>fileName</code> the file name
     * @return the suffix for this <code>fileName</code> or <code>null</code> if it
     *         could not find one.
     */
    public static String getFileExtension( final String fileName )
    {

        if ( fileName != null )
        {

            int index = fileName.lastIndexOf( '.' );

            // A trailing dot or no dot gives null; a leading dot as in ".project" gives "project".
            if ( ( index >= 0 ) && ( index < fileName.length() - 1 ) )
            {

                return fileName.substring( index + 1 );

            }

        }

        return null;

    }

    /**
     * Checks if the specified object is its default value or not.
     *
     * @param eObject
     *            an object
     * @return <code>true<code> if <code>eObject</code> is its default value,
     * <code>false</code>false otherwise
     */
    public static boolean isDefault( EObject eObject )
    {

        // Compares against a freshly created instance of the same class, so an object is default
        // only when all its features equal a new instance's.
        if ( ( eObject != null ) && EcoreUtil.equals( eObject, EcoreUtil.create( eObject.eClass() ) ) )
        {

            return true;

        }

        return false;

    }

    /**
     * Checks whether the specified eObject is its default value. If so, then
     * unset it from its containment reference.
     *
     * @param eObject
     *            an object
     * @return <code>true<code> if <code>eObject</code> was deleted,
     * <code>false</code>false otherwise
     */
    public static boolean deleteIfDefault( EObject eObject )
    {

        if ( UsefulUtil.isDefault( eObject ) )
        {

            // Deleting with true also removes references to the object, not only its containment.
            EcoreUtil.delete( eObject, true );

            return true;

        }

        return false;

    }

    /**
     * Finds all the elements of generic type <code>T</code> contained in the
     * <code>collection</code> that match those specified in the
     * <code>indexElementMap</code>.
     * <p>
     * A map is used as <code>indexElementMap</code> since may be used to find
     * equivalent elements of a different collection of generic type <code>T</code>
     * and still being able to translate using location indexes independently to
     * the new collection.
     * </p>
     *
     * @param collection
     *            the collection to get the elements for
     * @param indexElementMap
     *            the indexes and corresponding elements looked for
     * @return the elements of the <code>collection</code> that match the
     *         <code>indexElementMap</code>
     */
    public static <T> List<T> getElements( Collection<? extends T> collection, Map<Integer, ?> indexElementMap )
    {

        if ( ( collection == null ) || collection.isEmpty() || ( indexElementMap == null ) || indexElementMap.isEmpty() )
        {

            return new ArrayList<>( 0 );

        }

        // We require the elements set to hold the elements in the order that
        // they are discovered (in the indexElementMap). Thus, a linked set should
        // be necessary.
        //
        Set<T> elements = new LinkedHashSet<>( indexElementMap.size() );

        // First step, try to map against indexes.
        //
        List<? extends T> list = collection instanceof List<?> ? (List<? extends T>) collection
            : new ArrayList<>( collection );

        // Populate the hash with all the element/index pairs.
        //
        Map<Integer, ?> map = new LinkedHashMap<>( indexElementMap );

        // Perform a loop over the collection elements. If an index maps an
        // element, then remove it from the state hash map.
        //
        for ( int i = 0; i < list.size(); i++ )
        {

            // Elements found at their expected index are kept, in list order, and removed from the
            // working map so only misplaced entries remain.
            if ( map.containsKey( Integer.valueOf( i ) ) )
            {

                T element = list.get( i );

                Object mapValue = map.get( Integer.valueOf( i ) );

                if ( equals( element, mapValue ) )
                {

                    map.remove( Integer.valueOf( i ) );

                    elements.add( element );

                }

            }

        }

        // All the values in the map are index/element match but with elements
        // that might be in different position or simply not existing. Let's
        // carefully check if the elements are unique but are in the collection
        // with another index, if it ever happens.
        //
        for ( Object mapValue : map.values() )
        {

            if ( collection.contains( mapValue ) )
            {

                @SuppressWarnings( "unchecked" )
                T element = (T) mapValue;

                elements.add( element );

            }

        }

        if ( !elements.isEmpty() )
        {

            return new ArrayList<>( elements );

        }

        return new ArrayList<>( 0 );

    }

    /**
     * Checks if the specified <code>monitor</code> has been cancelled
     * ({@link IProgressMonitor#isCanceled()} and if so then throw a
     * {@link RuntimeException} wrapping an {@link InterruptedException}.
     * 
     * @param monitor
     *            a progress monitor
     * @throws RuntimeException
     *             if the <code>monitor</code> has been cancelled
     */
    public static void checkIfCanceled( IProgressMonitor monitor ) throws RuntimeException
    {

        if ( ( monitor != null ) && monitor.isCanceled() )
        {

            // Cancellation surfaces as an unchecked exception wrapping InterruptedException, so it
            // propagates through code that cannot throw checked exceptions.
            throw new RuntimeException( new InterruptedException() );

        }

    }

    /**
     * Converts the specified <code>value</code> to a non-<code>null</code>
     * {@link List}.
     * 
     * @param value
     *            the value to convert to a {@link List}
     * @return a new {@link List} containing one or more elements, or an empty list
     *         if <code>value</code> was <code>null</code>
     */
    public static List<Object> toList( Object value )
    {

        if ( value == null )
        {

            return new ArrayList<Object>( 0 );

        }

        // Object arrays become a list view first so the collection branch below copies them;
        // primitive arrays go through reflection because Arrays.asList would wrap the array as one
        // element.
        if ( value instanceof Object[] )
        {

            value = Arrays.asList( (Object[]) value );

        }

        if ( value instanceof Collection )
        {

            return new ArrayList<Object>( (Collection<?>) value );

        }

        if ( value.getClass().isArray() )
        {

            int length = Array.getLength( value );

            List<Object> list = new ArrayList<Object>( length );

            for ( int i = 0; i < length; i++ )
            {

                list.add( Array.get( value, i ) );

            }

            return list;

        }

        // The object given is simply not an array nor a collection, most likely
        // simply an object. Return a list with the object in it.
        //
        List<Object> list = new ArrayList<Object>( 1 );

        list.add( value );

        return list;

    }

    /**
     * Adds scheduling rules according to the given parameters.
     *
     * @param rules
     *            the rules to be populated. Cannot be <code>null</code>
     * @param ruleFactory
     *            a factory capable of creating rules
     * @param resources
     *            the resources to get rules for
     * @param modify
     *            flag for adding modify rules for specified <code>resources</code>
     * @param delete
     *            flag for adding delete rules for specified <code>resources</code>
     * @return a sublist of read only files from the given <code>resources</code>,
     *         or an empty set if it was <code>null</code> or no read-only files
     *         were found
     */
    public static Set<IFile> addSchedulingRules( Collection<ISchedulingRule> rules,
                                                 IResourceRuleFactory ruleFactory,
                                                 Collection<? extends IResource> resources,
                                                 boolean modify,
                                                 boolean delete )
    {

        if ( ( rules == null ) || ( ruleFactory == null ) || ( resources == null ) || resources.isEmpty() )
        {

            return new HashSet<>( 0 );

        }

        Set<ISchedulingRule> set = new LinkedHashSet<>();

        Set<IFile> readOnlyFiles = new LinkedHashSet<>();

        for ( IResource resource : resources )
        {

            // A refresh rule is taken for every resource, accessible or not.
            set.add( ruleFactory.refreshRule( resource ) );

            if ( resource.isAccessible() )
            {

                if ( resource instanceof IFile )
                {

                    IFile file = (IFile) resource;

                    if ( file.isReadOnly() )
                    {

                        readOnlyFiles.add( file );

                    }

                }

                if ( modify )
                {

                    set.add( ruleFactory.modifyRule( resource ) );

                }

                if ( delete )
                {

                    set.add( ruleFactory.deleteRule( resource ) );

                }

            }
            else
            {

                // Inaccessible resources are treated as about to be created and get create rules
                // instead of modify or delete rules.
                addCreateSchedulingRule( set, ruleFactory, resource );

            }

        }

        if ( !readOnlyFiles.isEmpty() )
        {

            // All read-only files share one validate-edit rule.
            set.add( ruleFactory.validateEditRule( readOnlyFiles.toArray( new IFile[ readOnlyFiles.size() ] ) ) );

        }

        // Rule factories may return null for resources needing no rule; the set holds at most one
        // null, removed here before the rules are handed on.
        set.remove( null );

        rules.addAll( set );

        return readOnlyFiles;

    }

    /**
     * Adds a scheduling rule for creating the specified <code>resource</code> to
     * the specified collection of <code>rules</code>, using the specified
     * <code>ruleFactory</code>.
     * <p>
     * The procedure being done is:
     * <ul>
     * <li>add a scheduling rule for creating the specified <code>resource</code>;</li>
     * <li>if <code>resource</code>'s parent container is accessible;
     * <ul>
     * <li>add a modify rule to that parent container;</li>
     * <li>add a refresh rule to that parent container.</li>
     * </ul>
     * <li>if <code>resource</code>'s parent container is not accessible;
     * <ul>
     * <li>add a create rule for the project containing <code>resource</code>.</li>
     * </ul>
     * </ul>
     * </p>
     *
     * @param rules
     *            the rules to be populated. Cannot be <code>null</code>
     * @param ruleFactory
     *            a factory capable of creating rules
     * @param resource
     *            the resource to be created
     */
    public static void addCreateSchedulingRule( Collection<ISchedulingRule> rules,
                                                IResourceRuleFactory ruleFactory,
                                                IResource resource )
    {

        if ( ( resource != null ) && ( rules != null ) && ( ruleFactory != null ) )
        {

            rules.add( ruleFactory.createRule( resource ) );

            IContainer parent = resource.getParent();

            // A null parent, as for the workspace root, throws here; the walk upward stops at the
            // workspace root.
            if ( !parent.isAccessible() )
            {

                parent = getAccessibleContainer( parent );

            }

            if ( parent != null )
            {

                rules.add( ruleFactory.modifyRule( parent ) );
                rules.add( ruleFactory.refreshRule( parent ) );

            }
            else
            {

                // If our resource's parent containers are not accessible,
                // we just add the resource's project to create rule list.
                //
                rules.add( ruleFactory.createRule( resource.getProject() ) );

            }

        }

    }

    /**
     * Gets closest accessible container in the hierarchy, ascending the parents
     * of <code>resource</code> one at a time.
     *
     * @param resource
     *            an {@link IResource resource} object or <code>null</code>
     * @return an accessible parent container or <code>null</code> if there is no
     *         accessible parent
     */
    public static IContainer getAccessibleContainer( IResource resource )
    {

        while ( ( resource != null ) && !( resource instanceof IWorkspaceRoot ) )
        {

            IContainer parent = resource.getParent();

            // Parents are climbed one at a time until an accessible one is found; the workspace
            // root itself is never returned by the loop.
            if ( parent.isAccessible() )
            {

                return parent;

            }

            resource = parent;

        }

        return null;

    }

    /**
     * Finds a combined scheduling rule for <code>rules</code>.
     *
     * @param rules
     *            a collection of scheduling rules to be combined into a single
     *            rule
     * @return <code>null</code> if <code>rules</code> was null/empty
     * @see MultiRule#combine(ISchedulingRule[])
     */
    public static ISchedulingRule toCombinedSchedulingRule( Collection<? extends ISchedulingRule> rules )
    {

        // Returns null for empty input rather than an empty MultiRule.
        return ( rules != null ) && !rules.isEmpty()
            ? MultiRule.combine( rules.toArray( new ISchedulingRule[ rules.size() ] ) )
            : null;

    }

    /**
     * Calculates whether a value for an {@link EAttribute} is valid against the
     * feature's data type.
     * 
     * @param attribute
     *            the attribute being validated
     * @param value
     *            a value to be validated
     * @return an {@link IStatus} having {@link IStatus#OK} if the <code>value</code>
     *         complies with the feature's data type, or the status of the
     *         validation diagnostic if it does not.
     */
    public static IStatus validate( EAttribute attribute, Object value )
    {

        if ( attribute != null )
        {

            final EDataType dataType = attribute.getEAttributeType();

            if ( dataType != null )
            {

                try
                {

                    // Validation exceptions are swallowed and fall through to OK, so a value that
                    // cannot be checked counts as valid.
                    final Diagnostic diagnostic = Diagnostician.INSTANCE.validate( dataType, value );

                    if ( diagnostic.getSeverity() != org.eclipse.emf.common.util.Diagnostic.OK )
                    {

                        return BasicDiagnostic.toIStatus( diagnostic );

                    }

                }
                catch ( Exception exc )
                {

                    // Validation failures are treated as valid.
                }

            }

        }

        return Status.OK_STATUS;

    }

    /**
     * Returns whether a given <code>IStatus</code> reports that the operation no
     * errors or is not cancelled.
     *
     * @param status
     *            a status of running an operation
     * @return <code>true</code> if the operation can continue, <code>false</code>
     *         otherwise
     */
    public static boolean canPerformOperation( IStatus status )
    {

        // A null status cannot continue; warning and info severities can.
        return ( status != null )
            && ( status.getSeverity() != IStatus.ERROR )
            && ( status.getSeverity() != IStatus.CANCEL );

    }

    /**
     * Formats an array of <code>byte</code> in a hexadecimal representation.
     *
     * @param bytes
     *            an array of bytes to be formatted
     * @return a string formatted as hexadecimal bytes separated by
     *         <code>" 0x"</code>, or <code>null</code> if <code>bytes</code>
     *         was <code>null</code> or empty
     */
    public static String toHexadecimalString( byte[] bytes )
    {

        if ( ( bytes != null ) && ( bytes.length > 0 ) )
        {

            final StringBuilder sb = new StringBuilder();

            for ( int i = 0; i < bytes.length; i++ )
            {

                // Each byte is written with a leading space, e.g. {1, -1} gives " 0x01 0xFF"; the
                // first space is removed by the substring below. Byte.valueOf keeps negative bytes
                // as two digits.
                sb.append( " " ).append( "0x" ).append( String.format( "%02X", Byte.valueOf( bytes[ i ] ) ) );

            }

            return sb.substring( 1 );

        }

        return null;

    }

    /**
     * Generates a globally unique id (GUID).
     *
     * @param prefix
     *            a prefix or <code>null</code> if none: this is useful when the
     *            generated ID will simply be used in contexts where the ID format
     *            itself has no value.
     * @return a non-<code>null</code> identifier
     * @see UUID#randomUUID()
     */
    public static String computeGloballyUniqueId( String prefix )
    {

        return new StringBuilder( prefix != null
            ? prefix.trim()
            : "id" ).append( UUID.randomUUID().toString() ).toString();

    }

    /**
     * Converts the elements of the specified <code>iterable</code> to a
     * non-<code>null</code> {@link List}.
     * 
     * @param iterable
     *            an {@link Iterable}
     * @return a non-<code>null</code> {@link List}
     */
    public static <T> List<T> toList( Iterable<? extends T> iterable )
    {

        if ( iterable != null )
        {

            final List<T> list = new LinkedList<>();

            for ( T member : iterable )
            {

                list.add( member );

            }

            // The linked list only gathers elements; the result is always a fresh ArrayList.
            if ( !list.isEmpty() )
            {

                return new ArrayList<T>( list );

            }

        }

        return new ArrayList<T>( 0 );

    }

}
