package oracle.eclipse.tools.common.services.project.internal;

import oracle.eclipse.tools.common.services.util.ObjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Visits resource deltas and reports file and folder additions, removals,
 * moves and content changes through an {@link IFileChangeReporter}.
 */
public class EclipseDeltaVisitor implements IResourceDeltaVisitor
{
  private final IProgressMonitor mMonitor;    
  private final IFileChangeReporter _reporter;
  
  /**
   * A delta with either move flag is treated as a possible move.
   */
  private static final int MOVED_FLAGS = IResourceDelta.MOVED_FROM | IResourceDelta.MOVED_TO;

  /**
   * @param reporter
   * @param monitor
   * @param countFiles
   */
  public EclipseDeltaVisitor(IFileChangeReporter reporter,
      IProgressMonitor monitor, int countFiles)
  {
    // The monitor is dereferenced unconditionally on the next line, so a null monitor fails here
    // even with assertions off.
    assert monitor != null;
    mMonitor = monitor;
    mMonitor.beginTask("", countFiles); //$NON-NLS-1$
    _reporter = reporter;
  }

  public boolean visit(IResourceDelta delta)
      throws CoreException
  {
    // Cancellation aborts the whole traversal by exception rather than by returning false.
    if (mMonitor != null && mMonitor.isCanceled())
    {
      throw new OperationCanceledException();
    }
    IResource resource = delta.getResource();
    int type = resource.getType();

    boolean mightBeFileMove = isFileMove(delta, resource.getType(), MOVED_FLAGS);
    if (mightBeFileMove)
    {
      // A move within the same project is reported from the moved-to side,
      // so the moved-from side is skipped here.
      boolean movingInPrj = ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0);
      if (movingInPrj)
      {
        final IPath movedToPath = delta.getMovedToPath();
        if (movedToPath != null)
        {
          String moveFromPrjName = resource.getProject().getName();
          // The first segment of a workspace path is the project name, e.g. "/web/a.txt" gives
          // "web".
          String moveToPrjName = movedToPath.segments()[0];
          if (ObjectUtil.equalObjects(moveFromPrjName, moveToPrjName))
          {
            // Returns true so children are still visited; a same-project move is reported once
            // from the MOVED_FROM delta at the destination.
            return true;
          }
        }
      }
    }

    // Skip projects that have been deleted: a deleted project still
    // generates a delta, but its getLocation returns null.
    if ((type == IResource.PROJECT) || (type == IResource.FOLDER) || (type == IResource.FILE))
    {
      IProject prj = resource.getProject();
      if (prj.getLocation() == null)
      {
        // Returning false also skips every child of the deleted project.
        return false;
      }

      if (mightBeFileMove)
      {
        boolean movingOutOfPrj = ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0);
        if (movingOutOfPrj)
        {
          final IPath movedFromPath = delta.getMovedFromPath();
          if (movedFromPath != null)
          {
            // Note that resource.getProject() will return the project where the
            // resources are moving, not where they are moving from.
            String moveFromPrjName = movedFromPath.segments()[0];
            String moveToPrjName = resource.getProject().getName();
            if (ObjectUtil.equalObjects(moveFromPrjName, moveToPrjName))
            {
              // Report a file move from its old location to its new location
              if (type == IResource.FILE)
              {
                IResource fromResource = ResourcesPlugin.getWorkspace()
                    .getRoot()
                    .getFile(movedFromPath);
                if (fromResource != null)
                {
                  _reporter.fireResourceMoved(fromResource, resource,
                      mMonitor);
                }
              }
              // Report a folder move from its old location to its new location
              else if (type == IResource.FOLDER)
              {
                IResource fromResource = ResourcesPlugin.getWorkspace()
                    .getRoot()
                    .getFolder(movedFromPath);
                if (fromResource != null)
                {
                   _reporter.fireResourceMoved(fromResource, resource,
                      mMonitor);
                }
              }
              // Once reported as a move, the resource gets no ADDED event, but its children are
              // still visited, so the files of a moved folder are reported as moved too.
              for (IResourceDelta childDelta : delta.getAffectedChildren())
              {
                visit(childDelta);
              }
              return true;
            }
          }
        }
      }

      switch (delta.getKind())
      {
        case IResourceDelta.ADDED:
          if ((type == IResource.FOLDER) || (type == IResource.FILE))
          {
            _reporter.fireResourceAdded(resource, mMonitor);
          }
          break;
        case IResourceDelta.REMOVED:
            // Removed resources whose location no longer resolves produce no event.
            if ((resource.getLocation() != null)
                && ((type == IResource.FILE) || (type == IResource.FOLDER)))
            {
              _reporter.fireResourceRemoved(resource, mMonitor);
            }
          break;
        case IResourceDelta.CHANGED:
          // Only content changes on files count; marker or property-only changes are ignored.
          if (type == IResource.FILE
              && (delta.getFlags() & IResourceDelta.CONTENT) != 0)
          {
            _reporter.fireResourceModified(resource, mMonitor);
          }
          break;
      }
    }

    // The result is that of the last child only; with no children it stays true.
    boolean continueVisiting = true;
    for (IResourceDelta childDelta : delta.getAffectedChildren())
    {
      continueVisiting = visit(childDelta);
    }

    return continueVisiting;
  }

  /**
   * Return true if there's some indication that the passed in file or folder
   * was moved somewhere. Note that there does not appear to be a way to tie up
   * a "MovedFrom" with a "MovedTo" value if both a removal/add or a moved from
   * project A to Project B will generate this type of scenario
   * 
   * @param delta
   * @param resType
   * @param moveType
   * @return true if the resource is a file or folder with any of the move flags set
   */
  private boolean isFileMove(IResourceDelta delta, int resType, int moveType)
  {
    // True when any bit of moveType is set, not all of them.
    boolean moved = (delta.getFlags() & moveType) != 0;
    if (moved && ((resType == IResource.FILE) || (resType == IResource.FOLDER)))
    {
      return true;
    }

    return false;
  }
}
