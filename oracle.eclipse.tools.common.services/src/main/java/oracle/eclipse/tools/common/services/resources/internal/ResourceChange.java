/*
 * Wraps one resource change as an immutable IResourceChange value. It is either copied out of an
 * IResourceDelta or made up for a project that has no delta. Kind and flags are converted once, at
 * construction, and the source delta is kept for getDelta().
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.IResourceChange;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

final class ResourceChange implements IResourceChange {
  private final IResource resource;
  private final Set<FLAG> flags;
  private final KIND kind;
  private final IPath movedFromPath;
  private final IPath movedToPath;
  private final IResourceDelta delta;
    
  ResourceChange(final IResourceDelta delta) {
    this.delta = delta;
    this.resource = delta.getResource();
    // The flag set is wrapped unmodifiable, so callers of getFlags() cannot alter this record.
    this.flags = Collections.unmodifiableSet(FLAG.fromIResourceChangeEventFlags(delta.getFlags()));
    this.kind = KIND.fromIResourceChangeEventKind(delta.getKind());
    this.movedToPath = delta.getMovedToPath();
    this.movedFromPath = delta.getMovedFromPath();
  }
  
  /**
   * Builds a synthetic change for a project: kind ADDED with the single flag OPEN. getDelta() and
   * both moved paths return null here.
   */
  ResourceChange(final IProject project) {
    this.delta = null;
    
    this.resource = project;
    this.flags = Collections.unmodifiableSet(Collections.singleton(IResourceChange.FLAG.OPEN));
    this.kind = KIND.ADDED;
    this.movedToPath = null;
    this.movedFromPath = null;
  }
  
  public Set<FLAG> getFlags() {
    return flags;
  }

  public KIND getKind() {
    return kind;
  }

  public IResource getResource() {
    return resource;
  }

  public IPath getMovedFromPath() {
    return movedFromPath;
  }

  public IPath getMovedToPath() {
    return movedToPath;
  }

  public IResourceDelta getDelta() {
    return delta;
  }
  
  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder();
    b.append("Resource [").append(resource).append("] flags [").append(flags).append("] kind [").append(kind).append("]");
    return b.toString(); 
  }
}
