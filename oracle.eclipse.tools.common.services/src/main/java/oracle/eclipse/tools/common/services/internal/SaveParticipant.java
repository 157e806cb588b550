/*
 * Takes part in Eclipse workspace saves so that the sequential event manager is kept from running
 * commands while state is written. For full and project saves, prepareToSave requests a pause, and
 * saving takes a controlled pause, stores the dependency model and the queued commands of each
 * open project, then restarts the manager. doneSaving and rollback restart it as well. Other save
 * kinds, such as snapshots, fall to the empty default in every callback and are ignored.
 */
package oracle.eclipse.tools.common.services.internal;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.resources.internal.SequentialEventManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Project resources plugin's save participant implementation.
 */
public class SaveParticipant implements ISaveParticipant
{
  /**
   * @see org.eclipse.core.resources.ISaveParticipant#doneSaving(org.eclipse.core.resources.ISaveContext)
   */
  public void doneSaving(final ISaveContext context)
  {
    // Only full and project saves were paused by prepareToSave, so only these kinds are restarted
    // here.
    switch (context.getKind())
    {
      case ISaveContext.FULL_SAVE:
      case ISaveContext.PROJECT_SAVE:
        final SequentialEventManager mgr = Activator.getDefault().
                                               getSequentialEventManager();
        mgr.restartIfPaused();
        break;
      default:
    }
  }

  /**
   * @see org.eclipse.core.resources.ISaveParticipant#rollback(org.eclipse.core.resources.ISaveContext)
   */
  public void rollback(final ISaveContext context)
  {
    // A failed save still restarts the manager, so command execution is not left paused after the
    // rollback.
    switch (context.getKind())
    {
      case ISaveContext.FULL_SAVE:
      case ISaveContext.PROJECT_SAVE:
        final SequentialEventManager mgr = Activator.getDefault().
                                               getSequentialEventManager();
        mgr.restartIfPaused();
        break;
      default:
    }
  }

  /**
   * @see org.eclipse.core.resources.ISaveParticipant#prepareToSave(org.eclipse.core.resources.ISaveContext)
   */
  public void prepareToSave(final ISaveContext context) throws CoreException
  {
    switch (context.getKind())
    {
      case ISaveContext.FULL_SAVE:
      case ISaveContext.PROJECT_SAVE:
        final SequentialEventManager mgr = Activator.getDefault().
                                               getSequentialEventManager();
        // This pause does not wait; saving calls safeControlledPause before storing anything.
        mgr.pauseCommandExecutionNoWait();
        break;
      default:
    }
  }

  /**
   * @see org.eclipse.core.resources.ISaveParticipant#saving(org.eclipse.core.resources.ISaveContext)
   */
  public void saving(final ISaveContext context) throws CoreException
  {
    final SequentialEventManager mgr = Activator.getDefault().
                                           getSequentialEventManager();
    switch (context.getKind())
    {
      case ISaveContext.FULL_SAVE:
        mgr.safeControlledPause();
        try
        {
          // Asks the workspace for a resource delta and a save number on the plugin's next
          // activation.
          context.needDelta();
          context.needSaveNumber();
          // Save all projects
          final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().
                getProjects();
          // Failures are collected rather than thrown at once, so every open project is still
          // stored; if two projects fail, ms holds both statuses and one CoreException is thrown
          // after the loop.
          final MultiStatus ms =
            new MultiStatus("oracle.eclipse.tools.common.services", 0, "", null);
          for (IProject project : projects)
          {
            if (project.isOpen())
            {
              IStatus status = 
                DependencyModelManager.getInstance().
                  storeProject(project, context);
              if (!status.isOK())
                ms.add(status);
              status = mgr.storeCommands(context, project);
              if (!status.isOK())
                ms.add(status);
            }
          }
          if (!ms.isOK())
            throw new CoreException(ms);          
        }
        finally
        {
          // Runs even when storing throws, so a failed save never leaves the manager paused.
          mgr.restartIfPaused();
        }
        break;
      case ISaveContext.PROJECT_SAVE:
        mgr.safeControlledPause();
        try
        {
          context.needDelta();
          context.needSaveNumber();
          final IProject project = context.getProject();
          // Only worry if the project is open
          if (project.isOpen())
          {
            IStatus status = 
              DependencyModelManager.getInstance().
                storeProject(project, context);
            // Unlike a full save, the first failure is thrown at once, so a failed dependency
            // store skips storeCommands for this project.
            if (!status.isOK())
              throw new CoreException(status);
            status = mgr.storeCommands(context, project);
            if (!status.isOK())
              throw new CoreException(status);
          }
        }
        finally
        {
          mgr.restartIfPaused();
        }
        break;
      default:
    }
  }
}
