package oracle.eclipse.tools.common.services.dependency.artifact.storage;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.transaction.IQuery;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Immutable carrier of query criteria. The store checks them in a fixed order: path, then artifact
 * types, then project, then referred artifact, then owner. The first non-null one decides what is
 * returned, and later fields are ignored.
 */
public class ArtifactQuery implements IQuery
{
    private final ITransactionContext context;
    private final IArtifact owner;
    private final String name;
    private final String type;
    /**
     * Kept by reference rather than copied, so later changes to the caller's set also change this
     * query.
     */
    private final Set<String> artifactTypes;
    private final IProject project;
    /**
     * Used only when path, artifactTypes and project are all null, because those criteria take
     * precedence in the store.
     */
    private final IArtifact referredArtifact;
    private final IPath path;
    /**
     * A Builder class for constructing ArtifactQuery objects. Each setter method returns this builder instance, to support
     * builder method chaining.
     */
    public static class Builder
    {
        /**
         * Every criterion starts as null, which means unset. A builder with nothing set yields a
         * query that the store answers with a null result.
         */
        private ITransactionContext context = null;
        private IArtifact owner = null;
        private String name = null;
        private String type = null;
        private Set<String> artifactTypes = null;
        private IProject project = null;
        private IArtifact referredArtifact = null;
        private IPath path = null;
        
        /**
         * @return a newly-constructed ArtifactQuery
         */
        public ArtifactQuery build()
        {
            // Each call makes a new query from the current builder state, so one builder can
            // produce several queries.
            return new ArtifactQuery( this.context,
                                      this.owner,
                                      this.name,
                                      this.type,
                                      this.artifactTypes,
                                      this.project,
                                      this.referredArtifact,
                                      this.path );
        }
        
        /**
         * Sets the transaction context for the query being built.
         * @param context
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setTransactionContext( final ITransactionContext context )
        {
            this.context = context;
            return this;
        }
        
        /**
         * Sets the owner artifact for the query being built.
         * @param owner
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setOwner( final IArtifact owner )
        {
            this.owner = owner;
            return this;
        }
        
        /**
         * Sets the artifact name for the query being built.
         * @param name
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setName( final String name )
        {
            this.name = name;
            return this;
        }
        
        /**
         * Sets the artifact type for the query being built.
         * @param type
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setType( final String type )
        {
            // The type is used only together with owner and name. If either of those is missing,
            // the store returns everything owned by the owner.
            this.type = type;
            return this;
        }
        
        /**
         * Sets a {@link Set} of artifact type names for the query being built.
         * @param artifactTypes
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setArtifactTypes( final Set<String> artifactTypes )
        {
            // A non-null set causes a search by type that is also filtered by project, so a null
            // project matches only artifacts that have no project.
            this.artifactTypes = artifactTypes;
            return this;
        }
        
        /**
         * Sets the project for the query being built.
         * @param project
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setProject( final IProject project )
        {
            this.project = project;
            return this;
        }

        /**
         * Sets the referred artifact for the query being built.
         * @param referredArtifact
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setReferredArtifact( final IArtifact referredArtifact )
        {
            this.referredArtifact = referredArtifact;
            return this;
        }
        
        /**
         * Sets the path for the query being built.
         * @param path
         * @return this <code>ArtifactQuery.Builder</code>
         */
        public Builder setPath( final IPath path )
        {
            this.path = path;
            return this;
        }
    }
    
    /**
     * Constructs a new ArtifactQuery initialized with the given directives.
     * @param context
     * @param owner
     * @param name
     * @param type
     * @param artifactTypes
     * @param project
     * @param referredArtifact
     * @param path
     */
    public ArtifactQuery( final ITransactionContext context,
                          final IArtifact owner,
                          final String name,
                          final String type,
                          final Set<String> artifactTypes,
                          final IProject project,
                          final IArtifact referredArtifact,
                          final IPath path )
    {
        // No argument is checked. Any combination of nulls is accepted, and the store decides how
        // to interpret it.
        this.context = context;
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.artifactTypes = artifactTypes;
        this.project = project;
        this.referredArtifact = referredArtifact;
        this.path = path;
    }

    /**
     * @return the owner
     */
    public IArtifact getOwner()
    {
        return owner;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the artifactTypes
     */
    public Set<String> getArtifactTypes()
    {
        return artifactTypes;
    }

    /**
     * @return the project
     */
    public IProject getProject()
    {
        return project;
    }

    /**
     * @return the referredArtifact
     */
    public IArtifact getReferredArtifact()
    {
        return referredArtifact;
    }

    /**
     * @return the path
     */
    public IPath getPath()
    {
        return path;
    }
    
    /**
     * {@inheritDoc}
     */
    public ITransactionContext getTransactionContext()
    {
        return context;
    }
}
