/*
 * Adds one ResourceChange to the builder for every delta node visited.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

final class ResourceDeltaVisitor implements IResourceDeltaVisitor {
  private final SequentialResourceChangeEventBuilder builder;
  
  ResourceDeltaVisitor(final SequentialResourceChangeEventBuilder builder) {
    this.builder = builder; 
  }
  
  @Override
  public boolean visit(IResourceDelta delta) throws CoreException {
    builder.addResourceChange(new ResourceChange(delta));    
    // Returning true makes the walk descend into children, so the whole delta tree is recorded.
    return true;
  }
}
