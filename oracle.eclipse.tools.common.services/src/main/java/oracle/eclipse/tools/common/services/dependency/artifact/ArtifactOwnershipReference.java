package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.util.HashCodeUtil;

/**
 * An artifact ownership reference. It can only be used to define ownership of a child by
 * a parent artifact.
 * 
 * This may be more of a structural relation than a reference but consumers do not need to
 * know that.
 * 
 */
public class ArtifactOwnershipReference extends AbstractArtifactReference implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private static final String OWNS = "owns";//$NON-NLS-1$
	private transient volatile int hashCode = 0;

	/**
	 * Rejects null, unlike getLocator, which wraps null as is.
	 */
	public static final IArtifactLocator locatorFor( final IArtifact artifact )
	{
		if( artifact == null )
		{
			throw new IllegalArgumentException( "Null Artifact" );//$NON-NLS-1$
		}
		
		return new ArtifactLocator( artifact );
	}
		
	public static final IArtifactLocator getLocator( final IArtifact artifact )
	{
		return new ArtifactLocator( artifact );
	}
	
	private static final class ArtifactLocator implements IArtifactLocator, Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private final IArtifact artifact;
		private transient volatile int hashCode = 0;
		
		public ArtifactLocator( final IArtifact artifact )
		{
			this.artifact = artifact;
		}
		
		@Override
		public IArtifact locateArtifact()
		{
			return this.artifact;
		}
		
		@Override
		public boolean equals( final Object other )
		{
			boolean equal = false;
			if( other instanceof ArtifactLocator )
			{
				if( ( (ArtifactLocator) other ).artifact != null )
				{
					if( this.artifact != null )
					{
						equal = this.artifact.equals( ( (ArtifactLocator) other ).artifact );
					}
				}
				else
				{
					if( this.artifact == null )
					{
						equal = true;
					}
				}
			}
			return equal;
		}
		
		@Override
		public int hashCode()
		{
			// Zero doubles as "not computed", so a real hash of 0 is recomputed on every call; the
			// field is transient, so it is also recomputed after deserialization.
			if( hashCode == 0 )
			{
				final HashCodeUtil hcu = HashCodeUtil.newInstance();
				hcu.hash( locateArtifact() );
				hashCode = hcu.getHashCode();
			}
			return hashCode;
		}
	}
	
	/**
	 * 
	 * @param child - the artifact that is owned.
	 * @param owner - the artifact that owns child.
	 */
	public ArtifactOwnershipReference( final IArtifact child, final IArtifact owner )
	{
		super( locatorFor( child ), owner );
		
		ResourceLocation resLocation = child.getLocation();
		if( resLocation != null )
		{
			//associate this reference's location with the child artifact's resource location.
			addLocation( new ArtifactReferenceLocation( resLocation, true, "OWNERSHIP_REFERENCE_COLLECTOR_ID" ) ); //$NON-NLS-1$
		}
	}
	
	@Override
	protected IArtifact createMissingArtifact()
	{
		return null; //the locator always holds a non-null artifact, so the target is never missing.
	}
	
	@Override
	public String getName()
	{
		// Throws NullPointerException if the target artifact is null.
		return getTargetArtifact().getName();
	}
	
	@Override
	public String getType()
	{
		return OWNS;
	}
	
	@Override
	public boolean isMissing()
	{
		return false;
	}
	
	@Override
	public boolean isTargetDefinedByReferringSource()
	{
		return false;
	}
	
	@Override
	public boolean equals( final Object object )
	{
		if( object instanceof ArtifactOwnershipReference )
		{
			return super.equals( object );
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		// The extra hashing step keeps this value separate from the one AbstractArtifactReference
		// gives for the same state.
		if( this.hashCode == 0 )
		{
			HashCodeUtil hcu = HashCodeUtil.newInstance();
			hcu.hash( super.hashCode() );
			hashCode = hcu.getHashCode();
		}
		return hashCode;
	}
}
