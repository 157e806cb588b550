/*
 * Value object tying a resource location to a visibility flag and the ID of the collector that
 * found it. Equality and hashing use all three fields, and the copy constructor copies them out of
 * any IArtifactReferenceLocation.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.util.HashCodeUtil;

/**
 * An immutable implementation of ArtifactReferenceLocation.
 * 
 */
public class ArtifactReferenceLocation implements IArtifactReferenceLocation, Serializable 
{

	private static final long serialVersionUID = 1L;
	
	private final boolean visible;
	private final ResourceLocation location;
	private final String artifactCollectorID;
	/**
	 * Cache for the computed hash, where 0 means not yet computed; it is transient, so after
	 * deserialization it is 0 again and is recomputed on first use.
	 */
	private transient volatile int hashCode = 0;
	
	public ArtifactReferenceLocation( final IArtifactReferenceLocation location )
	{
		// Copies the three values out of any implementation, so the result can be compared by
		// equals, which accepts only this class.
		this( location.getResourceLocation(), location.isVisible(), location.getArtifactCollectorID() );
	}
	
	public ArtifactReferenceLocation( final ResourceLocation location, final boolean visible, final String collectorID )
	{
		this.location = location;
		this.visible = visible;
		this.artifactCollectorID = collectorID;
	}
	
	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation#getResourceLocation()
	 */
	@Override
	public ResourceLocation getResourceLocation() 
	{
		return this.location;
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation#isVisible()
	 */
	@Override
	public boolean isVisible() 
	{
		return this.visible;
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation#getArtifactCollectorID()
	 */
	@Override
	public String getArtifactCollectorID() 
	{
		return this.artifactCollectorID;
	}
	
	@Override
	public boolean equals( final Object object )
	{
		// Only instances of this class can be equal, so another IArtifactReferenceLocation
		// implementation holding the same values compares unequal.
		if( object instanceof ArtifactReferenceLocation )
		{
			ArtifactReferenceLocation otherLocation = (ArtifactReferenceLocation) object;
			if( this.location.equals( otherLocation.getResourceLocation() ) && 
					this.visible == otherLocation.isVisible() && 
					( this.artifactCollectorID == null ? otherLocation.getArtifactCollectorID() == null : this.artifactCollectorID.equals( otherLocation.getArtifactCollectorID() ) ) )
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		if( hashCode == 0 )
		{
			final HashCodeUtil hcu = HashCodeUtil.newInstance();
			// Hashes the same three fields that equals compares, so equal locations get equal
			// hashes.
			hcu.hash( visible );
			hcu.hash( location );
			hcu.hash( artifactCollectorID );
			hashCode = hcu.getHashCode();
		}
		return hashCode;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Produces text such as "[loc] visible = [true] collected by [id]", where loc and id are
		// the field values.
		sb.append( "[" ).append( location ).append( "] " ); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append( "visible = [" ).append( visible ).append( "] " ); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append( "collected by [" ).append( artifactCollectorID ).append( "]" );//$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}
}
