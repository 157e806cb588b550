/*
 * Pairs a workspace resource with an optional character range inside it, giving value semantics
 * for use as a key, a readable label and a way to turn the location into a problem marker.
 * Instances come from the constructor or from the start and end regions of an XML DOM element.
 * They survive serialization through custom write and read methods that store the resource through
 * a helper and the range as an ordinary object. Both data fields are final once built, which is
 * what lets the hash be cached.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivilegedActionException;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.DependencyMessages;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class ResourceLocation implements Serializable 
{
	/*
	 *  Version ID -- update when changing serialized data members
	 */
	static final long serialVersionUID = 1L;
	
	/*
	 * Data Members
	 */
	private final IResource resource;
    /**
     * May be null, meaning the position inside the resource is unknown; toString, equals and
     * createProblemMarker each check for that case.
     */
    private final Range range;
    /**
     * Cached hash, where zero means not yet computed, so a hash that really comes out as zero is
     * recomputed on every call. Transient, so a deserialized instance starts at zero and computes
     * it again.
     */
    private transient volatile int hashCode = 0;
	
    public ResourceLocation( IResource resource, 
                             Range oRange ) 
    {
    	// The resource is required because equals and createProblemMarker dereference it without a
    	// null check.
    	assert resource != null;
        this.resource = resource;
        this.range = oRange;
    }

	public IResource getResource() 
	{
		return resource;
	}

	public Range getRange() 
	{
		return range;
	}

	@Override
	public String toString() 
	{
		return (new StringBuilder(resource == null ? 
						DependencyMessages.unknownResource : 
						resource.getFullPath().toString()
						) )
						.append(" @ (")
						.append(range == null ? DependencyMessages.unknownRange : range.toString())
						.append(")")
						.toString();
	}

	@Override
	public boolean equals(Object object)
	{
		if( object instanceof ResourceLocation )
		{
			ResourceLocation otherLocation = (ResourceLocation) object;
			if( this.resource.equals( otherLocation.getResource() ) )
			{
				// With equal resources, the ranges match when both are null or when they are
				// equal.
				return this.range == null ?
							otherLocation.getRange() == null : this.range.equals( otherLocation.getRange() ); 
			}
		}
		
		return false;	
	}
	
	@Override
	public int hashCode()
	{
		if( hashCode == 0 )
		{
    		HashCodeUtil hcu = HashCodeUtil.newInstance();
    		hcu.hash( resource );
    		hcu.hash( range );
    		hashCode = hcu.getHashCode();
		}
		
		return hashCode;
	}
	
	public IMarker createProblemMarker(String message, int severity)
    {
        try
        {
            IMarker marker = this.resource.createMarker(IMarker.PROBLEM);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity);
            // Offsets are cast from the range to int. With no range, both the start and the end
            // positions are stored as -1.
            marker.setAttribute(IMarker.CHAR_START, this.range != null ? (int) this.range.getOffset() : -1);
            marker.setAttribute(IMarker.CHAR_END, this.range != null ? (int) this.range.getEndOffset() : -1);
            return marker;
        }
        catch( CoreException e)
        {
            // On failure the exception is logged and null is returned, so callers must check the
            // result.
            LoggingService.logException( Activator.getDefault(), e);
        }
        return null;
    }
	
	public static ResourceLocation fromDOMElement( IFile file, 
	                                               IDOMElement owningElem )
    {
        // Returns null when the element has no start region. With an end region, the range runs
        // from the start of the opening region to the end of the closing one; otherwise it covers
        // the start region alone. Example: a start region at offset 100 and an end region ending
        // at 160 give Range(100, 60).
        IStructuredDocumentRegion startRegion = owningElem.getStartStructuredDocumentRegion();
        IStructuredDocumentRegion endRegion = owningElem.getEndStructuredDocumentRegion();
        ResourceLocation location = null;
        int start;
        
        if( startRegion != null )
        {
            if( endRegion != null )
            {
            	start = startRegion.getStartOffset();
                Range  range = new Range( start, endRegion.getEndOffset() - start );
                location = new ResourceLocation( file, range ); 
            }
            else
            {
            	start = startRegion.getStartOffset();
                Range  range = new Range( start, startRegion.getEndOffset() - start );
                location = new ResourceLocation( file, range ); 
            }
        }

        return location;
    }
	
	/*
	 * Serialization Methods
	 */

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		final SerializationUtil su = SerializationUtil.forOutput( out );
		su.writeResource( this.resource );
		// Order matters: readObject expects the resource first and then the range.
		out.writeObject( this.range );
	}
    
	private void readObject(ObjectInputStream in) 
		throws IOException, ClassNotFoundException, IllegalArgumentException, 
			   PrivilegedActionException, IllegalAccessException
	{
		final SerializationUtil su = SerializationUtil.forInput( in );
		// Sets the final field reflectively through the helper, because readObject cannot assign a
		// final field directly. A null resource after reading is rejected as a corrupt stream.
		su.readFinalResourceFromStream(this, "resource"); //$NON-NLS-1$
		if( this.resource == null )
		{
			throw new IllegalStateException( "Corrupted stream data." ); //$NON-NLS-1$
		}
		// The range is read the same way and may be null, since writeObject stores it as written.
		su.readFinalFieldFromStream(this, "range", Range.class ); //$NON-NLS-1$
	}
}
