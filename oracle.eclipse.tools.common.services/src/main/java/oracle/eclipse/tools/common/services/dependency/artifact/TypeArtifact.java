/*
 * Represents a Java type, named by its fully qualified name within a project, as an artifact in
 * the dependency model. A nested handle holds only the project and the type name, finds the JDT
 * type lazily on first need and caches it. Location, missing checks, affected resources and IType
 * adaptation all go through that lookup. Equality and hashing rest only on the handle's project
 * and name. A plain counter records how many references point at the artifact, and TypeReference
 * changes it while holding this artifact's monitor.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivilegedActionException;

import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class TypeArtifact extends AbstractArtifact 
	implements IReferenceCountArtifact, 
			   IAdaptable
{
	private static final long serialVersionUID = 1L;

    public static final String TYPE = "type"; //$NON-NLS-1$

    private final TypeHandle typeHandle;
    /**
     * Reference count. TypeReference changes it only while holding this artifact's monitor. It can
     * drop below zero, and hasZeroReferences treats that the same as zero.
     */
    private int refCount = 0;
    
    public TypeArtifact( String typeName, IProject project) 
    {
        // No location is passed to the superclass; getLocation computes one on demand from the
        // type's source range.
        super( null);
        this.typeHandle = new TypeHandle( typeName, project);
    }

    /**
     * Returns null when the resource or the type cannot be found. A failed source-range query
     * still yields a location, but with an unknown range.
     */
    public ResourceLocation getLocation()
    {
        IResource res = typeHandle.getResource();
        if( res == null)
        {
            return null;
        }
        ISourceRange sourceRange = null;
        try
        {
            IType type = typeHandle.findType();
            if( type == null)
            {
                return null;
            }
            sourceRange = type.getSourceRange();
        }
        catch( JavaModelException e)
        {
            // the range stays unknown
        }
        Range range = null;
        // A range is attached only for a nonnegative offset and a positive length. For example,
        // offset 0 with length 420 gives Range(0, 420), while length 0 leaves the range null.
        if( sourceRange != null && sourceRange.getLength() > 0 && sourceRange.getOffset() > -1)
        {
            range = new Range( sourceRange.getOffset(), sourceRange.getLength());
        }
        return new ResourceLocation( res, range);
    }
    
    public boolean isMissing()
    {
        return this.typeHandle.isMissing();
    }
	
    public final String getName() 
    {
        return this.typeHandle.getTypeName();
    }

    public IArtifact getOwner()
    {
    	// The owner is not stored; it is the artifact the model supplies for the project through
    	// ensureResourceArtifact on each call.
    	return DependencyModelManager.getInstance()
    				.getModel().ensureResourceArtifact( this.typeHandle.getProject() );
    }
    
    public final String getType() 
    {
        return TYPE;
    }
    
    @Override
	public boolean equals( Object object)
    {
        if( object instanceof TypeArtifact)
        {
            final TypeArtifact artifact = (TypeArtifact) object;
            // Two type artifacts are equal when their handles share a project and a type name,
            // regardless of cached lookups or reference counts.
            return this.typeHandle.equals( artifact.typeHandle);
        }
        return false;
    }
    
    @Override
	public int hashCode()
    {
        // Recomputed on every call from the handle alone, which keeps it consistent with equals.
        final HashCodeUtil hcu = HashCodeUtil.newInstance();
        hcu.hash(this.typeHandle);
        return hcu.getHashCode();
    }
    
    public IProject getProject()
    {
        return this.typeHandle.getProject();
    }
    
    /**
     * Represents a weak handle to a type and the means by which the type is lazily
     * bound to client/adapted artifacts. The handle provides only the names necessary to 
     * locate the underlying type and provides methods to perform said lazy location operation.
     * 
     */
    private static final class TypeHandle implements Serializable
    {
    	/*
    	 * Version ID -- IMPORTANT: update when changing serialized fields
    	 */
    	private static final long serialVersionUID = 1L;
    	
    	/*
    	 * Data members
    	 */
        private final String typeName;
        private final IProject project;
        /**
         * Cached result of findType, null until a lookup succeeds. Neither writeObject nor
         * readObject touches it, so a deserialized handle looks the type up again.
         */
        private IType type = null;

        /**
         * Creates a new lazily-locatable type handle for the given type and project.
         * 
         * @param typeName the fully qualified type name, for example: "java.lang.Object". This must not be <code>null</code>.
         * @param project the project to look in for the type. This must not be <code>null</code>.
         */
        public TypeHandle(String typeName, IProject project)
        {
            this.project = project;
            this.typeName = typeName;
        }
        
        /*
         * Public getter methods
         */
        public String getTypeName()
        {
            return this.typeName;
        }
        
        public IProject getProject()
        {
            return this.project;
        }
        
        /*
         * Handle Operations
         */
        public boolean isMissing()
        {
            // Counts as missing both when no type is found and when the found handle reports that
            // it does not exist.
            final IType javaType = findType();
            if( javaType == null || javaType.exists() == false )
            {
                return true;
            }
            return false;
        }
        
        /**
         * Obtains the underlying resource associated with this type.
         * @return the <code>IResource</code> backing this type. May be <code>null</code> if the 
         * type was not found or if an error occurred while obtaining it.
         */
        public IResource getResource()
        {
            final IType aType = findType();
            try
            {
                // Yields null both when no type is found and when JDT throws; the exception is
                // logged.
                return aType == null ? null : aType.getUnderlyingResource();
            }
            catch (JavaModelException jme) 
            {
            	LoggingService.logException( "oracle.eclipse.tools.common.services", jme); //$NON-NLS-1$
            	return null;
            }
        }

        @Override
        public boolean equals(Object other)
        {
            if( other instanceof TypeHandle)
            {
                final TypeHandle th = (TypeHandle) other;
                
                // Null-safe comparison of project and name, the same two fields that hashCode
                // hashes.
                if( (this.project == null ? th.getProject() == null : this.project.equals(th.getProject())) &&
                    (this.typeName == null ? th.getTypeName() == null : this.typeName.equals(th.getTypeName())) )
                {
                    return true;
                }
                
            }
            
            return false;
        }
        
        @Override
        public int hashCode()
        {
            final HashCodeUtil hcu = HashCodeUtil.newInstance();
            hcu.hash(this.project);
            hcu.hash(this.typeName);
            return hcu.getHashCode();
        }
        
        /*
         * Private Methods
         */
        
        private synchronized IType findType() 
        {
            // Only a successful lookup is cached, so while the type is null each call asks JDT
            // again and can find a type added later. When the Java project does not exist, the
            // lookup is skipped and null is returned. The method is synchronized so concurrent
            // callers do not race on the cache.
            if( this.type == null)
            {
                try
                {
                    final IJavaProject jProj = JavaCore.create(this.project);
                    if( jProj.exists())
                    {
                        this.type = jProj.findType( this.typeName);
                    }
                }
                catch( JavaModelException jme) 
                {
                    LoggingService.logException( "oracle.eclipse.tools.common.services", jme); //$NON-NLS-1$
                }
            }
            return this.type;
        }
        
        /*
    	 * Serialization Methods
    	 */
        
        private void writeObject(ObjectOutputStream out) throws IOException
		{
			final SerializationUtil su = SerializationUtil.forOutput( out );
			// Writes the project through the helper and then the name; readObject reads them back
			// in this order.
			su.writeResource( this.project );
			out.writeObject( this.typeName );
		}
	    
		private void readObject(ObjectInputStream in) 
			throws IOException, ClassNotFoundException, IllegalArgumentException, 
					PrivilegedActionException, IllegalAccessException
		{
			final SerializationUtil su = SerializationUtil.forInput( in );
			// Both final fields are set reflectively, because readObject cannot assign them
			// directly.
			su.readFinalProjectFromStream( this, "project"); //$NON-NLS-1$
			su.readFinalFieldFromStream(this, "typeName", String.class ); //$NON-NLS-1$
		}
    }

	@SuppressWarnings({ "rawtypes" })
    public Object getAdapter( Class adapter)
	{
		// A request for IType, or for any subtype of it, resolves the type through the handle and
		// may return null. Any other adapter class is passed to the platform adapter manager.
		if( IType.class.isAssignableFrom( adapter))
		{
			return this.typeHandle == null ? null : this.typeHandle.findType();
		}
		
        return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() 
	{
		// Produces text like type[java.lang.Object].
		return new StringBuilder( getType() ).append( "[" ).append( getName() ).append( "]" ).toString();
	}

	public void decrementReferenceCount() 
	{
		refCount--;
	}

	public boolean hasZeroReferences() 
	{
		// Zero and negative counts both report that no references remain.
		if (refCount<=0){
			return true;
		}
		return false;
	}
	
	public void incrementReferenceCount() 
	{
		refCount++;
	}

    public IResource[] getAffectedResources()
    {
        // Never returns null: the result is a one-element array holding the resource, or an empty
        // array when none is found.
        IResource resource = typeHandle.getResource();
        if (resource!=null)
            return new IResource[]{resource};
        return new IResource[0];
    }

}
