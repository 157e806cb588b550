/*
 * Reads the artifact definitions, category groups and filter groups contributed to one extension
 * point into static tables once, when the class is loaded, and answers lookups from those tables
 * afterwards. The static initializer creates the synthetic root category first, then walks every
 * contributed element, filling a category map, a filter map and an artifact-type-to-subcategory
 * map. Categories whose parent is the root are also registered with the root, and root artifact
 * types go into the root's included types. The lookup methods only read these tables, so the
 * contents are fixed for the life of the class.
 */
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.internal.ArtifactCategory;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the artifact definitions, artifact categories and artifact filters contributed through
 * the extension registry and provides lookups on them.
 * 
 */
public class ArtifactCategoryManager 
{
	private static final String EXT_PT = "oracle.eclipse.tools.common.services.artifact"; //$NON-NLS-1$
	
	private static final String ARTIFACT_DEF = "artifact-definition"; //$NON-NLS-1$
	private static final String ARTIFACT_CATEGORY = "artifact-category"; //$NON-NLS-1$
	private static final String ARTIFACT_FILTER = "artifact-filter"; //$NON-NLS-1$
	private static final String CATEGORIES = "categories"; //$NON-NLS-1$
	private static final String FILTERS = "filters"; //$NON-NLS-1$
	private static final String ENABLEMENT = "enablement"; //$NON-NLS-1$
	
	public static final String ROOT = "ROOT"; //$NON-NLS-1$
	
	/**
	 * Keyed by category ID in registration order; a later category with an ID already present
	 * replaces the earlier entry here.
	 */
	private static final Map<String, IArtifactCategory>	sARTIFACT_CATEGORIES;
	private static final Map<String, ArtifactTypeFilter>			sARTIFACT_FILTERS;

	/**
	 * Maps a parent artifact type to the categories that declare that artifact type as their
	 * parent, kept in registration order.
	 */
	private static final Map<String, Set<IArtifactCategory>>	sARTIFACT_PARENTS;
	
	/**
	 * Holds the one root instance, which is not stored in the category map and is reached only
	 * through the ROOT checks in the lookups.
	 */
	private static RootCategory	Root;
	
	static
	{
		// The root is created before any element is read so that the identity check against Root
		// in the category loop compares against this instance.
		Root = new RootCategory();
		Map<String, Set<IArtifactCategory>>	artifactToSubCategories = new LinkedHashMap<String, Set<IArtifactCategory>>();
		Map<String, IArtifactCategory>		categories = new LinkedHashMap<String, IArtifactCategory>();
		Map<String, ArtifactTypeFilter>				filters = new LinkedHashMap<String, ArtifactTypeFilter>();
		
		// The public fields are read-only views over the local maps, so the puts made further down
		// in this block still show through them.
		sARTIFACT_CATEGORIES = Collections.unmodifiableMap( categories );
		sARTIFACT_FILTERS = Collections.unmodifiableMap( filters );
		sARTIFACT_PARENTS = Collections.unmodifiableMap( artifactToSubCategories );
		
		IConfigurationElement[] configElems = 
			Platform.getExtensionRegistry().getConfigurationElementsFor( EXT_PT );

		for( IConfigurationElement configElem : configElems )
		{
			// A bad element is logged and skipped, and the later elements are still read.
			try
			{
				if( configElem.getName().equals( ARTIFACT_DEF ) )
				{
					String type = PluginUtil.findRequiredAttribute( configElem, "type-id" ); //$NON-NLS-1$
					// A missing isRoot attribute means false; otherwise Boolean.valueOf gives true
					// only for "true" in any letter case, so a value such as "yes" also counts as
					// false.
					boolean isRoot = configElem.getAttribute( "isRoot" ) == null ? false : Boolean.valueOf( configElem.getAttribute( "isRoot" ) );//$NON-NLS-1$ //$NON-NLS-2$
					if( isRoot )
					{
						Root.addRootType( type );
					}
				}
				else if( configElem.getName().equals( CATEGORIES ) )
				{
					IConfigurationElement enablementElem = PluginUtil.findOptionalElement( configElem, ENABLEMENT );
					Expression expr = null;
					if( enablementElem != null )
					{
						// One enablement expression, when present, is shared by every category in
						// this group; without one, null is passed on.
						expr = ExpressionConverter.getDefault().perform( enablementElem );						
					}
					// If building one category throws, the categories already put from this group
					// stay registered and the remaining ones in the same group are skipped.
					IConfigurationElement[] artifactCategories = configElem.getChildren( ARTIFACT_CATEGORY );
					for( IConfigurationElement artifactCategoryElem : artifactCategories )
					{
						IArtifactCategory cat = new ArtifactCategory( artifactCategoryElem, expr );
						categories.put( cat.getCategoryId(), cat );
						// The parent is matched by reference against the root instance, not by
						// comparing IDs.
						if( cat.getParentType() == IArtifactCategory.PARENT_TYPE.CATEGORY && cat.getParentCategory() == Root )
						{
							Root.addRootCategory( cat );
						}
						else if( cat.getParentType() == IArtifactCategory.PARENT_TYPE.ARTIFACT )
						{
							Set<IArtifactCategory> cats = artifactToSubCategories.get( cat.getParentArtifactType() );
							if( cats == null )
							{
								cats = new LinkedHashSet<IArtifactCategory>();
								artifactToSubCategories.put( cat.getParentArtifactType(), cats );
							}
							cats.add( cat );
						}
					}
				}
				else if( configElem.getName().equals( FILTERS ) )
				{
					IConfigurationElement enablementElem = PluginUtil.findOptionalElement( configElem, ENABLEMENT );
					Expression expr = null;
					if( enablementElem != null )
					{
						expr = ExpressionConverter.getDefault().perform( enablementElem );						
					}
					IConfigurationElement[] artifactFilters = configElem.getChildren( ARTIFACT_FILTER );
					for( IConfigurationElement artifactFilterElem : artifactFilters )
					{
						ArtifactTypeFilter filter = new ArtifactTypeFilter( artifactFilterElem, expr );
						// The filter is keyed by the same filter-id attribute its constructor
						// reads, so a repeated ID replaces the earlier filter.
						filters.put( PluginUtil.findRequiredAttribute( artifactFilterElem, "filter-id" ), filter ); //$NON-NLS-1$
					}
				}
			}
			catch( CoreException e )
			{
				LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
			}
			catch( PluginUtil.InvalidExtensionException e )
			{
				LoggingService.logException( "oracle.eclipse.tools.common.services", e ); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Synthetic top-level category with the fixed ID ROOT: it reports a CATEGORY parent type but a
	 * null parent and null parent artifact type, and it is enabled for every project.
	 */
	private static class RootCategory implements IArtifactCategory
	{
		private final Set<IArtifactCategory> subCats = new LinkedHashSet<IArtifactCategory>();
		private final Set<String> includedTypes = new LinkedHashSet<String>();
		
		public RootCategory()
		{
			
		}

		@Override
		public String getCategoryId()
		{
			return ROOT;
		}

		@Override
		public Set<IArtifactCategory> getChildCategories()
		{
			// Returns the set that addRootCategory fills, not a read-only view, whereas
			// getIncludedTypes wraps its set.
			return subCats;
		}

		@Override
		public String getParentArtifactType() throws IllegalStateException
		{
			return null;
		}

		@Override
		public IArtifactCategory getParentCategory() throws IllegalStateException
		{
			return null;
		}

		@Override
		public PARENT_TYPE getParentType()
		{
			return PARENT_TYPE.CATEGORY;
		}
		
		@Override
		public Set<String> getIncludedTypes()
		{
			return Collections.unmodifiableSet( includedTypes );
		}
		
		public void addRootCategory( final IArtifactCategory cat )
		{
			this.subCats.add( cat );
		}
		
		public void addRootType( final String type )
		{
			this.includedTypes.add( type );
		}

		@Override
		public boolean isEnabledFor( final IProject project )
		{
			return true;
		}
		
	}
	
	
	/**
	 * Should be used for all requests of an IArtifactCategory object.
	 * 
	 * @param categoryID
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static IArtifactCategory categoryFor( final String categoryID ) throws IllegalArgumentException
	{
		// ROOT is checked before the map, so the map is never searched for it; a null or unknown
		// ID falls through and is rejected with IllegalArgumentException.
		if( ROOT.equals( categoryID ) )
		{
			return Root;
		}
		
		IArtifactCategory result = sARTIFACT_CATEGORIES.get( categoryID );
		
		if( result == null )
		{
			throw new IllegalArgumentException( "Undefined category " + categoryID ); //$NON-NLS-1$
		}
		
		return result;
	}
	
	/**
	 * Should be used for all requests of an IArtifactCategory object.
	 * 
	 * @param artifact
	 * @return
	 */
	public static IArtifactCategory categoryFor( final IArtifact artifact )
	{
		final String artifactType = artifact.getType();
		IArtifactCategory result = null;
		// Root types take priority; after that the first category, in registration order, that
		// includes the type wins. For example, a type listed in two categories resolves to the one
		// registered first, and a type listed nowhere gives null.
		if( Root.getIncludedTypes().contains( artifactType ) )
		{
			result = Root;
		}
		else
		{
			for( IArtifactCategory cat : sARTIFACT_CATEGORIES.values() )
			{
				if( cat.getIncludedTypes().contains( artifactType ) )
				{
					result = cat;
					break;
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Get all children of Artifact ID that are defined as Categories. These would be Categories
	 * that have a parent category type of PARENT_TYPE.ARTIFACT.
	 * 
	 * @param artifactID
	 * @return
	 */
	public static Set<IArtifactCategory> getChildCategoriesFor( final String artifactID )
	{
		Set<IArtifactCategory> cats = sARTIFACT_PARENTS.get( artifactID ); 
		if( cats == null )
		{
			// An artifact type with no subcategories gets an empty set rather than null.
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet( cats );
	}
	
	/**
	 * Get all the currently known artifact categories.
	 * 
	 * @return
	 */
	public static Set<IArtifactCategory> getAllCategories()
	{
		// Copies the values into a new set, so the caller gets a snapshot that later map changes
		// do not affect.
		return Collections.unmodifiableSet( new LinkedHashSet<IArtifactCategory>( sARTIFACT_CATEGORIES.values() ) );
	}
	
	public static Set<ArtifactTypeFilter> getFilters()
	{
		return Collections.unmodifiableSet( new LinkedHashSet<ArtifactTypeFilter>( sARTIFACT_FILTERS.values() ) );
	}
}
