/*
 * Records that an owner artifact refers to a Java type by name within a project, at a source
 * location reported by a collector. Building a reference resolves the target through a locator
 * that finds the matching TypeArtifact in the dependency model, or adds it, and then increments
 * its reference count. Dispose decrements the count and removes the artifact from the model once
 * no references remain. Both count changes run while holding the artifact's monitor. Equality
 * combines the superclass check with the type name and the project.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivilegedActionException;

import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.jdt.ClassUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;

public class TypeReference extends AbstractArtifactReference implements IArtifactReference, Serializable
{
    /*
     * Version ID -- IMPORTANT: update whenever serialized data members are changed
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Cached hash, where zero means not yet computed. Transient, so it is rebuilt lazily after
     * deserialization.
     */
    private transient volatile int hashCode = 0;

    
    private final IProject project;
    private final String typeName;
    
    public TypeReference( IArtifact owner, IProject project, String typeName, ResourceLocation location, String collectorID)
    {
        // The locator carries its own copies of the name and project, so it works even though the
        // fields below are assigned later. The one initial location is wrapped together with the
        // collector's ID.
        super(new TypeArtifactLocator(typeName, project), owner);
        addLocation(new ArtifactReferenceLocation(location, true, collectorID));
        this.typeName = typeName;
        this.project = project;
        
        // Locating may create the artifact and add it to the model, so constructing a reference
        // has that side effect.
        TypeArtifact ta = (TypeArtifact)getLocator().locateArtifact();
        if (ta != null)
        {
        	// the reference count is guarded by the artifact's monitor
        	synchronized( ta )
        	{
        		ta.incrementReferenceCount();
        	}
        }
    }
    
    public void dispose(ITransactionContext txContext) 
    {
    	// The decrement, the zero test and the removal all run under one monitor, so an increment
    	// from a newly built reference cannot slip between the test and the removal.
    	TypeArtifact ta = (TypeArtifact)getLocator().locateArtifact();
    	if (ta != null){
	    	synchronized( ta ) 
	    	{
	    		ta.decrementReferenceCount();
	    		if (ta.hasZeroReferences()){
	    			DependencyModelManager.getInstance().getModel().removeArtifact(ta, txContext);
	    		}
	    	}
    	}    			
    	
    }
    

    public String getName()
    {
        return this.typeName;
    }

    public String getType()
    {
        return TypeArtifact.TYPE;
    }
    
    public boolean isMissing()
    {
        // Delegates to the target artifact that the superclass resolves.
        return getTargetArtifact().isMissing();
    }

    public IType getJavaType()
    {
        // Looks the type up afresh through ClassUtil rather than through the artifact's cached
        // handle.
        return ClassUtil.getType( this.typeName, this.project);
    }
    
    protected IArtifact createMissingArtifact()
    {
        // The placeholder is built from the same name and project, so it equals the real artifact
        // under TypeArtifact.equals.
        return new TypeArtifact( this.typeName, this.project);
    }
    
    @Override
	public boolean equals(Object object)
    {
        if( object instanceof TypeReference)
        {
            final TypeReference otherRef = (TypeReference) object;
            
            // Null-safe: two null names match, and so do two null projects.
            final boolean typeNameIsEqual = 
                this.typeName != null ?
                    this.typeName.equals(otherRef.typeName) : otherRef.typeName == null;

            final boolean projectIsEqual = 
                this.project != null ?
                    this.project.equals(otherRef.project) : otherRef.project == null;
                
            // All three checks must hold; the superclass part covers what
            // AbstractArtifactReference compares.
            if( super.equals(object) && typeNameIsEqual && projectIsEqual )
            {
                return true;
            }
        }
        return false;
    }

    @Override
	public int hashCode()
    {
    	if( hashCode == 0 )
    	{
	        final HashCodeUtil hcu = HashCodeUtil.newInstance();
	        // The superclass hash is folded in first, matching the super.equals check in equals.
	        hcu.hash( super.hashCode() );
	        hcu.hash( this.typeName );
	        hcu.hash( this.project );
	        hashCode = hcu.getHashCode();
    	}
    	
    	return hashCode;
    }
    
	/*
	 *  Serialization Methods
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		final SerializationUtil su = SerializationUtil.forOutput( out );
		// Only the project and the type name are written here, in the order readObject reads them
		// back.
		su.writeResource( this.project );
		out.writeObject( this.typeName );
	}
    
    private void readObject(ObjectInputStream in) 
    	throws IOException, ClassNotFoundException, IllegalArgumentException, 
			   PrivilegedActionException, IllegalAccessException
    {
		final SerializationUtil su = SerializationUtil.forInput( in );
		// Final fields are set reflectively through the helper.
		su.readFinalProjectFromStream( this, "project"); //$NON-NLS-1$
		su.readFinalFieldFromStream( this, "typeName", String.class ); //$NON-NLS-1$

    }

    @Override
    public String toString()
    {
        // Produces text like type-reference[demo/pkg.Bean]; it reads the project's name without a
        // null check.
        return new StringBuilder( "type-reference[") //$NON-NLS-1$
                    .append( this.project.getName() ).append( "/" ).append( this.typeName ) //$NON-NLS-1$
                    .append( "]" ).toString(); //$NON-NLS-1$
    }
    
    /**
     * This locator is used to locate, and on-demand create, TypeArtifacts. A type
     * artifact that is not yet in the model is created and added during location.
     * 
     */
    private static final class TypeArtifactLocator implements IArtifactLocator, Serializable
    {
    	/*
    	 * Version ID -- IMPORTANT: update when serializable members of this class are changed
    	 */
    	private static final long serialVersionUID = 1L;
    	
    	/*
    	 * Data Members
    	 */
        private final IProject project;
        private final String typeName;
        private transient volatile int hashCode = 0;
        
        public TypeArtifactLocator(String typeName, IProject project)
        {
            this.typeName = typeName;
            this.project = project;
        }
        
        public IArtifact locateArtifact()
        {
            IDependencyModel model = DependencyModelManager.getInstance().getModel();
            // The owner is obtained before locking, so only the query-then-add step holds the
            // project's monitor.
            IArtifact owner = model.ensureResourceArtifact(project);
            
            // lookup and creation are synchronized on the project so the artifact is added only once
            synchronized( project )
            {
	            // Queries by owner, name and type. A null result means the artifact is not yet in
	            // the model, so a new one is added and returned inside the same lock, which stops
	            // two callers from both adding it.
	            TypeArtifact artifact = (TypeArtifact)model.queryArtifactsByOwnerNameAndType( owner, typeName, TypeArtifact.TYPE);
	            if (artifact == null)
	            {
	                artifact = new TypeArtifact(typeName, project);
	                model.addTypeArtifact( artifact );
	            }
	            return artifact;
            }
        }
        
        @Override
		public boolean equals( Object other )
        {
            if( other instanceof TypeArtifactLocator )
            {
                TypeArtifactLocator otherTAL = (TypeArtifactLocator) other;
                // Projects are compared by identity here, not with equals; names are compared
                // null-safely.
                if( otherTAL.project == this.project )
                {
                    return this.typeName == null ?
                                otherTAL.typeName == null : this.typeName.equals(otherTAL.typeName);
                }
            }
            return false;
        }
        
        @Override
		public int hashCode()
        {
        	// Lazily cached over the project and the name, where zero means not yet computed.
        	if( hashCode == 0 )
        	{
	            final HashCodeUtil hcu = HashCodeUtil.newInstance();
	            hcu.hash( this.project );
	            hcu.hash( this.typeName );
	            hashCode = hcu.getHashCode();
        	}
        	
        	return hashCode;
        }
        
        /*
    	 * Serialization Methods
    	 */
    	private void writeObject(ObjectOutputStream out) throws IOException
		{
			// Writes the project through the helper and then the name; readObject restores them in
			// this order.
			final SerializationUtil su = SerializationUtil.forOutput( out );
			su.writeResource( this.project );
			out.writeObject( this.typeName );
		}
	    
		private void readObject(ObjectInputStream in) 
			throws IOException, ClassNotFoundException, IllegalArgumentException,
							    IllegalAccessException
		{
			final SerializationUtil su = SerializationUtil.forInput( in );
			su.readFinalProjectFromStream( this, "project"); //$NON-NLS-1$
			su.readFinalFieldFromStream(this, "typeName", String.class ); //$NON-NLS-1$
		}
    }
}
