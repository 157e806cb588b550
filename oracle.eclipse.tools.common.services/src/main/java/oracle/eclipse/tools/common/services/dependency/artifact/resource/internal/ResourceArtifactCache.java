package oracle.eclipse.tools.common.services.dependency.artifact.resource.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;

import org.eclipse.core.resources.IResource;

/**
 * Caches the resource artifacts that match the resource model elements (files, folders, workspace resource).
 */
public class ResourceArtifactCache
{
  /** The static map of cached resource artifacts.  The key is the resource model element and the value is a resource artifact. */
  private static final Map<IResource, ResourceArtifact> sCACHE = new LinkedHashMap<IResource, ResourceArtifact>( 500 );

  /**
   * Associates the resource element to the resource artifact.
   * 
   * @param element the resource model element (file, folder, workspace resource)
   * @param artifact the resource artifact
   */
  public void cacheResourceArtifact( final IResource element,
                                     final ResourceArtifact artifact )
  {
    // The map is static, so every instance of this class shares one cache; entries stay until
    // cleared explicitly, and 500 is only the starting capacity, not a limit.
    sCACHE.put( element, artifact );
  }

  /**
   * Retrieves the resource artifact for the resource element.
   * 
   * @param element the model resource element (file, folder, workspace resource)
   * @return the resource artifact
   */
  public ResourceArtifact getCachedResourceArtifact( final IResource element )
  {
    // Returns null when nothing has been cached for the resource.
    return sCACHE.get( element );
  }

  /**
   * Clears the cache of the resource artifact that was previously associated to the resource element.
   * 
   * @param element the resource element (file, folder, workspace resource)
   * 
   * @return the previous resource artifact associated with the given resource model element
   */
  public ResourceArtifact clearCachedResourceArtifact( final IResource element )
  {
    // Returns null if the resource had no entry.
    return sCACHE.remove( element );
  }

}
