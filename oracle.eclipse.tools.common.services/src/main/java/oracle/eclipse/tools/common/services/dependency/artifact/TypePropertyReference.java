package oracle.eclipse.tools.common.services.dependency.artifact;

/**
 * This references a property of a type. 
 * For example, the EL expression #{MyBean.prop123a} binds to the property "prop123a" on the "MyBean" type. 
 * <p>
 * This is a virtual artifact reference.
 * 
 */
public class TypePropertyReference extends AbstractVirtualArtifact
{
	
	/*
	 *  Version ID -- update when changing serialized data members
	 */
	private static final long serialVersionUID = -8080837933086588429L;

	/**
	 * The name of this type of artifact
	 */
	public static final String TYPE = "type-property-reference"; //$NON-NLS-1$
	
	private String name;
	private IArtifact owner;
	
	
	/**
	 * Nothing here is serialized specially, so the owner must itself be serializable for this
	 * artifact to be serialized.
	 */
	public TypePropertyReference( ResourceLocation location, ResourceLocation boundedLocation, String name, IArtifact owner, String collectorID )
	{
		super( location, boundedLocation, collectorID );
		this.name = name;
		this.owner = owner;
	}
	
	public boolean isMissing()
	{
		// Never reported as missing.
		return false;
	}

	public String getType()
	{
		return TYPE;
	}


	public String getName()
	{
		return name;
	}


	public IArtifact getOwner()
	{
		return owner;
	}

}
