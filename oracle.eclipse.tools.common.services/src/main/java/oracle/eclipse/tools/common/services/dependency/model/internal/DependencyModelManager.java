package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.DependencyMessages;
import oracle.eclipse.tools.common.services.dependency.model.DependencyModelEvent;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.resources.EventType;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.resources.IElementChange;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener;
import oracle.eclipse.tools.common.services.resources.internal.WorkspaceLoadEvent;
import oracle.eclipse.tools.common.services.transaction.IDataSource;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.TransactionService;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Dependency model manager. This is a workspace dependency model singleton.
 * 
 */
public class DependencyModelManager
{
  /**
   * Job family for any job that modifies the dependency model
   */
  public static final Object JOB_FAMILY = new Object();
  private static final DependencyModelManager sInstance = new DependencyModelManager();
  private final DependencyModel model = new DependencyModel();
  private final WorkspaceListener workspaceListener = new WorkspaceListener();

  /**
   * Get the singleton instance of Dependency Model manager
   * 
   * @return The singleton instance of the manager
   */
  public final static DependencyModelManager getInstance()
  {
    return sInstance;
  }

  /**
   * Get the data source of dependency model.
   * 
   * This is typically used to construct a data source associated with the
   * transaction.
   * 
   * @return dependency model data source
   */
  public static IDataSource getDataSource()
  {
    return getInstance().model.getDataSource();
  }

  /**
   * Default constructor
   */
  private DependencyModelManager()
  {
  }

  /**
   * Process the workspace load event. We find out if there is a saved state or
   * not, and process accordingly.
   * 
   * @param event Load event for which to process
   */
  private Set<ICommand> processWorkspaceLoad(final WorkspaceLoadEvent event)
  {
    // A saved state exists only when the load event carries a source and a non-negative save
    // number. In that case the saved projects are restored, and then the deltas made since that
    // save are replayed through the normal listener path.
    if ((event.getSource() != null) && (event.getSaveNumber() >= 0))
    {
      Set<ICommand> commands = new HashSet<ICommand>(processSavedState(event.getSaveNumber()));

      commands.addAll(workspaceListener.resourceChanged(event.getSource()));

      return commands;
    }

    // With no saved state, every accessible project is rebuilt from its full resource set, and a
    // technology listener is created for each. Projects that are closed or missing are skipped.
    Set<IResourceChange> projectChanges = event.getResourceChanges();
    Set<ICommand> commands = new HashSet<ICommand>(projectChanges.size(), 1.0f);

    for (final IResourceChange projectChange : projectChanges)
    {
      IProject project = (IProject)projectChange.getResource();
      if (project.isAccessible())
      {
        ResourceSetCommand command = new ResourceSetCommand(project);
        command.addAllProjectResources();
        commands.add(command);
        commands.add(new CreateTechnologyChangedListenerCommand(project));
      }
    }

    return commands;
  }

  /**
   * Get the set of commands for processing the saved state of the dependency
   * model. This will process all available projects, returning a list of the
   * commands required to process them.
   * 
   * @return The list of commands that were required to process the saved
   *         projects.
   */
  private Set<ICommand> processSavedState(final int saveNumber)
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IProject[] projects = root.getProjects();
    // Each project contributes exactly two commands, a load and a delete of its save number, so 2
    // * length is the final size. Load factor 1.0 means that size never forces a rehash.
    Set<ICommand> commands = new HashSet<ICommand>(2 * projects.length, 1.0f);

    for (IProject project : projects)
    {
      commands.addAll(processProjectSavedState(project, saveNumber));
    }

    return commands;
  }

  /**
   * Process saved state for the specified project. This will return a set of
   * commands that will load this project from the saved state.
   * 
   * @param project Project to process
   * @return Set of commands which will restore the saved state of the project
   *         to the dependency model.
   */
  private Set<ICommand> processProjectSavedState(final IProject project, final int saveNumber)
  {
    Set<ICommand> commands = new HashSet<ICommand>(2, 1.0f);

    // Loading from the saved state is paired with deleting the save-number file. A later load
    // therefore cannot reuse the same snapshot once the model has moved on from it.
    commands.add(new ProjectLoadCommand(project, saveNumber));
    commands.add(new DeleteSaveNumberCommand(project));

    return commands;
  }

  /**
   * Get the Dependency model
   * 
   * @return The Dependency model
   */
  public IDependencyModel getModel()
  {
    return model;
  }

  /**
   * Refresh the model. This removes all of the items from the model and
   * re-populates it so that it is up to date with the current state of the
   * workspace
   * 
   * @param monitor Monitor model refresh
   */
  public void refresh(final IProgressMonitor monitor)
  {
    try
    {
      model.updateListeners(new DependencyModelEvent(DependencyModelEvent.EVENT_TYPE.BEFORE_REFRESH, null));
      IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
      IWorkspaceRunnable runnable = new IWorkspaceRunnable()
      {
        public void run(final IProgressMonitor monitor) throws CoreException
        {
          // The 99 units of work are split into 24 for clearing and 75 shared among projects. For
          // example, 4 projects get 75 / 4 = 18 units each, with the remainder lost to integer
          // division. An empty workspace never reaches the division, because the loop body does
          // not run.
          ProgressMonitorUtil.beginTask(monitor, DependencyMessages.DependencyModelManager_refresh, 99);
          try
          {
            final ITransactionContext txContext = TransactionService.getInstance().createTransaction();
            try
            {
              // The whole workspace is cleared and rebuilt inside one transaction. The commit sits
              // in finally, so it runs even when the rebuild throws.
              model.clear(ProgressMonitorUtil.submon(monitor, 24), txContext);

              // Make sure we always populate the resource - we might not have
              // had one when we get the delta
              // that tells us it was added
              model.ensureResourceArtifact(ResourcesPlugin.getWorkspace().getRoot());
              IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
              for (IProject project : projects)
              {
                if (project.isAccessible())
                {
                  // ensure that all project related resources are in the model
                  try
                  {
                    // Team-private members are left out of the model. The visitor returns true so
                    // that every folder is descended into.
                    project.accept(new IResourceVisitor()
                    {
                      public boolean visit(IResource resource) throws CoreException
                      {
                        if (!resource.isTeamPrivateMember())
                        {
                          model.ensureResourceArtifact(resource, txContext);
                        }
                        return true;
                      }
                    });
                  }
                  catch (CoreException e)
                  {
                    LoggingService.logException("oracle.eclipse.tools.common.services", e);
                  }
                  ResourceSetCommand command = new ResourceSetCommand(project);
                  command.addAllProjectResources();
                  // The execute call runs inside the transaction that is already open, not a new
                  // one.
                  command.execute(ProgressMonitorUtil.submon(monitor, 75 / projects.length), txContext, true);
                }
              }
            }
            finally
            {
              TransactionService.getInstance().commit(txContext, monitor);
            }
          }
          finally
          {
            ProgressMonitorUtil.done(monitor);
          }
        }
      };
      // This runs under the workspace root rule with AVOID_UPDATE, so no other resource change can
      // interleave with the rebuild and change events are batched.
      ResourcesPlugin.getWorkspace().run(runnable, ruleFactory.buildRule(), IWorkspace.AVOID_UPDATE, monitor);
    }
    catch (CoreException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    finally
    {
      // REFRESHED is sent in finally, so every BEFORE_REFRESH is always matched by a REFRESHED,
      // even when the refresh fails.
      model.updateListeners(new DependencyModelEvent(DependencyModelEvent.EVENT_TYPE.REFRESHED, null));
    }
  }

  /**
   * Refresh the model for a single project. This removes all of the project's
   * items from the model and re-populates it so that it is up to date with the
   * current state of the project
   * 
   * @param project Project to refresh
   * @param monitor Monitor model refresh
   * @param txContext Transaction context in which to perform the refresh
   */
  public void refresh(final IProject project, final IProgressMonitor monitor, final ITransactionContext txContext)
  {
    model.updateListeners(new DependencyModelEvent(DependencyModelEvent.EVENT_TYPE.BEFORE_REFRESH, project));

    try
    {
      IWorkspaceRunnable runnable = new IWorkspaceRunnable()
      {
        public void run(final IProgressMonitor monitor) throws CoreException
        {
          ProgressMonitorUtil.beginTask(monitor, DependencyMessages.DependencyModelManager_refresh, 99);

          // The caller owns the transaction and commits it, as RefreshJob does. Nothing here
          // commits.
          model.clear(project, ProgressMonitorUtil.submon(monitor, 25), txContext);
          // ensure that all project related resources are in the model
          try
          {
            project.accept(new IResourceVisitor()
            {
              public boolean visit(IResource resource) throws CoreException
              {
                if (!resource.isTeamPrivateMember())
                {
                  model.ensureResourceArtifact(resource, txContext);
                }
                return true;
              }
            });
          }
          catch (CoreException e)
          {
            LoggingService.logException("oracle.eclipse.tools.common.services", e);
          }

          // The visitor above throws for an inaccessible project, and that exception is logged.
          // Only accessible projects are then repopulated after the clear.
          if (project.isAccessible())
          {
            ResourceSetCommand command = new ResourceSetCommand(project);
            command.addAllProjectResources();
            command.execute(ProgressMonitorUtil.submon(monitor, 75), txContext, true);
          }
          ProgressMonitorUtil.done(monitor);
        }
      };

      // No scheduling rule is passed here, unlike the workspace-wide refresh.
      ResourcesPlugin.getWorkspace().run(runnable, null, IWorkspace.AVOID_UPDATE, monitor);
    }
    catch (CoreException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    finally
    {
      model.updateListeners(new DependencyModelEvent(DependencyModelEvent.EVENT_TYPE.REFRESHED, project));
    }
  }

  /**
   * @param project
   * 
   * @deprecated DependencyService does this now
   */
  @Deprecated
  public static void scheduleRefresh(final IProject project)
  {
    if (project == null)
    {
      return;
    }

    @SuppressWarnings("deprecation")
    WorkspaceJob job = new RefreshJob(project, "");
    // The job is scheduled under the workspace root rule, so it cannot run alongside other
    // workspace-modifying jobs.
    job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
    job.schedule();
  }

  @Deprecated
  private static class RefreshJob extends WorkspaceJob
  {
    final IProject project;

    RefreshJob(final IProject proj, final String name)
    {
      super(name);

      project = proj;
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException
    {
      ITransactionContext ctx = TransactionService.getInstance().createTransaction();

      try
      {
        DependencyModelManager.getInstance().refresh(project, monitor, ctx);
      }
      finally
      {
        // The commit is in finally, so the transaction is closed even when the refresh throws.
        TransactionService.getInstance().commit(ctx, monitor);
      }

      return Status.OK_STATUS;
    }
  }

  /**
   * Get the workspace listener
   * 
   * @return The workspace listener
   */
  public static ISequentialResourceChangeEventListener getListener()
  {
    return getInstance().workspaceListener;
  }

  /**
   * Internal workspace listener. This listens for events in the workspace and
   * keeps the model up to date with the workspace.
   */
  private class WorkspaceListener implements ISequentialResourceChangeEventListener
  {
    public WorkspaceListener()
    {
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener
     * #resourceChanged(oracle.eclipse.tools.common.services.resources.
     * ISequentialResourceChangeEvent)
     */
    @Override
    public Set<ICommand> resourceChanged(final ISequentialResourceChangeEvent event)
    {
      if (TraceOptions.APPXRAY_RESOURCE_CHANGES)
      {
        if (event.getSource() instanceof IResourceChangeEvent)
        {
          logDelta(((IResourceChangeEvent)event.getSource()).getDelta());
        }
      }

      // Load events are handled separately, either by restoring saved state or by a full rebuild.
      // They never go through the per-resource grouping below.
      if (event.getType() == EventType.LOAD)
      {
        return processWorkspaceLoad((WorkspaceLoadEvent)event);
      }

      final Set<ICommand> commands = new HashSet<ICommand>();
      if (event.isResourceEvent())
      {
        Set<IResourceChange> resourceChanges = event.getResourceChanges();

        // Map of project commands, so we don't try to do every resource change
        // as a separate.
        Map<IProject, ResourceSetCommand> projectCommandMap = new HashMap<IProject, ResourceSetCommand>();

        for (IResourceChange resourceChange : resourceChanges)
        {
          IResource resource = resourceChange.getResource();
          if (resource != null)
          {
            IProject project = resource.getProject();
            // The workspace root has no project, so its changes are skipped.
            if (project == null)
            {
              continue;
            }

            // Handle open/close events for projects
            if (resource.getType() == IResource.PROJECT)
            {
              // Project-level changes only produce open, close or delete commands. A project that
              // is added or changed without the OPEN flag is ignored.
              switch (resourceChange.getKind())
              {
              case ADDED:
              case CHANGED:
                if (resourceChange.getFlags().contains(IResourceChange.FLAG.OPEN))
                {
                  commands.addAll(getProjectOpenCloseCommands((IProject)resource, false));
                }
                break;
              case REMOVED:
                commands.addAll(getProjectOpenCloseCommands((IProject)resource, true));
                break;
              default:
                break;
              }

              continue;
            }

            // All changes to resources inside one project are gathered into a single
            // ResourceSetCommand for that project.
            ResourceSetCommand projectCommand = projectCommandMap.get(project);
            if (projectCommand == null)
            {
              projectCommand = new ResourceSetCommand(project);
              projectCommandMap.put(project, projectCommand);
            }
            projectCommand.addResource(resourceChange);

          }
        }

        // See if we have any commands we haven't completed yet, if so, just add
        // to commands
        for (ResourceSetCommand command : projectCommandMap.values())
        {
          // Projects whose collected changes came to nothing produce no command.
          if (command.hasChanges())
          {
            commands.add(command);
          }
        }

        return commands;
      }
      else if (event.isJavaEvent() && event.getType() == EventType.JAVA_POST_CHANGE)
      {
        final JavaElementChangeTraversal changeTraversal = new JavaElementChangeTraversal();

        changeTraversal.traverse(event.getElementChanges());

        for (IProject project : changeTraversal.getChangedProjects())
        {
          commands.add(getProjectRefreshCommand(project));
        }
        return commands;
      }
      
      return commands;
    }

    /**
     * Create the refresh command for the project
     * 
     * @param project The project for which to get the refresh command
     * @return The refresh command
     */
    public ICommand getProjectRefreshCommand(final IProject project)
    {
      return new ProjectRefreshCommand(project);
    }

    /**
     * Get open, close and deleted project commands
     * 
     * @param project Project to process for open commands
     * @param delete Whether the project was deleted
     * @return Set of open/close commands
     */
    private Set<ICommand> getProjectOpenCloseCommands(final IProject project, final boolean delete)
    {
      // An accessible project is being opened, so it is restored from its saved state. When it is
      // not accessible it was closed or deleted, and the delete flag says which.
      if (project.isAccessible())
      {
        // If the save-number file is absent or unreadable, this falls back to save number 0.
        int saveNumber = getSaveNumber(project);
        return processProjectSavedState(project, saveNumber);
      }
      else
      {
        ICommand command = new ProjectClosedCommand(project, delete);
        return Collections.singleton(command);
      }
    }
  }

  public IStatus storeProject(final IProject project, 
                              final ISaveContext context)
  {
    int saveNumber = context.getSaveNumber();
    int prevSaveNumber = context.getPreviousSaveNumber();
    IStatus status = null;

    // The save-number file is removed before anything is stored, so a failure partway through
    // never leaves a file that points at a half-written save.
    deleteSaveNumberFile(project);

    Project prj = project.getAdapter(Project.class);
    IDiscoveryStore discoveryStore = prj.getAppService(IDiscoveryStore.class);
    if (discoveryStore != null)
    {
      // The discovery store is written first, and the model is stored only when that succeeds. The
      // save number is written only when both succeed.
      status = discoveryStore.store(project, saveNumber, prevSaveNumber);
      if (status.isOK())
      {
        status = model.store(project, saveNumber, prevSaveNumber);
      }
      if (status.isOK())
      {
        writeSaveNumberFile(project, saveNumber);
      }
      else
      {
        deleteSaveNumberFile(project);      
      }
    }
    else
    {
      // The project adapter must yield a Project with a discovery store. Without one nothing is
      // stored and the earlier save-number file stays deleted.
      return new Status(IStatus.ERROR, "oracle.eclipse.tools.common.services",
                        "Unable to retrieve discovery store.");
    }
    return status;
  }

  private void writeSaveNumberFile(final IProject project, final int saveNumber)
  {
    ObjectOutputStream oos = null;

    try
    {
      oos = SerializationUtil.getOutputStream(project, "project.num");
      oos.writeInt(saveNumber);
    }
    catch (IOException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    catch (CoreException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    finally
    {
      if (oos != null)
      {
        try
        {
          oos.close();
        }
        catch (IOException e)
        {
          // ignore
        }
      }
    }
  }

  private int getSaveNumber(final IProject project)
  {
    ObjectInputStream ois = null;

    try
    {
      // SerializationUtil returns null when there is no "project.num" for the project, and that
      // case gives 0. Read errors are logged and also give 0.
      ois = SerializationUtil.getInputStream(project, "project.num");
      if (ois == null)
      {
        return 0;
      }
      return ois.readInt();
    }
    catch (IOException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    catch (CoreException e)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", e);
    }
    finally
    {
      if (ois != null)
      {
        try
        {
          ois.close();
        }
        catch (IOException e)
        {
          // ignore
        }
      }
    }
    return 0;
  }

  void deleteSaveNumberFile(final IProject project)
  {
    try
    {
      // The false argument is passed through to SerializationUtil. Failing to delete the file is
      // logged only at debug level and is not reported to the caller.
      File projectSerializationFile = SerializationUtil.getSerializedFile(project, "project.num", false);
      if (projectSerializationFile != null && projectSerializationFile.exists())
      {
        boolean deleted = projectSerializationFile.delete();
        if (!deleted)
        {
          LoggingService.logDebug("oracle.eclipse.tools.common.services", "Unable to delete " + projectSerializationFile.getName());
        }
      }
    }
    catch (RuntimeException re)
    {
      LoggingService.logException("oracle.eclipse.tools.common.services", re);
    }
  }

  // =============================================================================
  // Helper Classes
  //

  private static class JavaElementChangeTraversal
  {
    public JavaElementChangeTraversal()
    {
    }

    final List<IProject> changedProjects = new ArrayList<IProject>();


    public void traverse(Set<IElementChange> changes)
    {
      for (IElementChange change : changes)
      {
        // Only a CHANGED Java project with a resolved-classpath change counts, and only when one
        // of its children is a package fragment root that was added, removed, or moved onto or off
        // the classpath.
        if (change.getKind() == IElementChange.KIND.CHANGED && 
            change.getFlags().contains(IElementChange.FLAG.F_RESOLVED_CLASSPATH_CHANGED)
            && change.getElement() != null && change.getElement().getElementType() == IJavaElement.JAVA_PROJECT)
        {
          IJavaProject javaProject = (IJavaProject)change.getElement();

          if (checkForPackageFragmentRoot(change.getDelta()))
          {
            changedProjects.add(javaProject.getProject());
          }
        }
      }
    }

    /**
     * Check to see if the classpath change pertains to a package fragment root.
     * We don't have fine grained control over these events, so we have to
     * double-check.
     * 
     * @param delta The IJavaElementDelta from the change event
     * @return Whether or not the delta mentions a package fragment root
     */
    private boolean checkForPackageFragmentRoot(final IJavaElementDelta delta)
    {
      // Only the direct children of the project delta are examined, not deeper levels.
      for (IJavaElementDelta childDelta : delta.getAffectedChildren())
      {
        if (childDelta.getElement() != null
            && childDelta.getElement().getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT)
        {
          if (childDelta.getKind() == IJavaElementDelta.ADDED || childDelta.getKind() == IJavaElementDelta.REMOVED)
          {
            return true;
          }
          else if (childDelta.getKind() == IJavaElementDelta.CHANGED)
          {
            if ((childDelta.getFlags() & IJavaElementDelta.F_ADDED_TO_CLASSPATH) != 0
                || (childDelta.getFlags() & IJavaElementDelta.F_REMOVED_FROM_CLASSPATH) != 0)
            {
              return true;
            }
          }
        }
      }
      return false;
    }


    /**
     * Callers get a read-only view, and a project can appear more than once. Duplicate refresh
     * commands are merged only if the command set treats them as equal.
     */
    public List<IProject> getChangedProjects()
    {
      return Collections.unmodifiableList(changedProjects);
    }
  }

  /**
   * Log the full delta as a debug message
   * 
   * @param delta Delta to log
   */
  private static void logDelta(final IResourceDelta delta)
  {
    if (delta != null)
    {
      StringBuilder sb = new StringBuilder();
      // Logging happens only when the resource-change trace option is on. Each level of the delta
      // tree adds one tab of indent.
      _logDelta("", delta, sb);
      LoggingService.logDebug("oracle.eclipse.tools.common.services", sb.toString());
    }
  }

  /**
   * Recursive logging inner function
   * 
   * @param indent Indent level
   * @param delta delta to process
   * @param sb String builder to receive the output
   */
  private static void _logDelta(final String indent, final IResourceDelta delta, final StringBuilder sb)
  {
    sb.append(indent);
    sb.append("Delta [");
    sb.append(delta.getFullPath().toOSString());
    sb.append(" / ");

    // A kind other than the six listed appends no kind label.
    switch (delta.getKind())
    {
    case IResourceDelta.NO_CHANGE:
      sb.append("NO_CHANGE:");
      break;
    case IResourceDelta.ADDED:
      sb.append("ADDED:");
      break;
    case IResourceDelta.REMOVED:
      sb.append("REMOVED:");
      break;
    case IResourceDelta.CHANGED:
      sb.append("CHANGED:");
      break;
    case IResourceDelta.ADDED_PHANTOM:
      sb.append("ADDED_PHANTOM:");
      break;
    case IResourceDelta.REMOVED_PHANTOM:
      sb.append("REMOVED_PHANTOM:");
      break;
    }

    int flags = delta.getFlags();
    if ((flags & IResourceDelta.CONTENT) != 0)
      sb.append(" CONTENT ");
    if ((flags & IResourceDelta.MOVED_FROM) != 0)
      sb.append(" MOVED_FROM ");
    if ((flags & IResourceDelta.MOVED_TO) != 0)
      sb.append(" MOVED_TO ");
    if ((flags & IResourceDelta.COPIED_FROM) != 0)
      sb.append(" COPIED_FROM ");
    if ((flags & IResourceDelta.OPEN) != 0)
      sb.append(" OPEN ");
    if ((flags & IResourceDelta.TYPE) != 0)
      sb.append(" TYPE ");
    if ((flags & IResourceDelta.SYNC) != 0)
      sb.append(" SYNC ");
    if ((flags & IResourceDelta.MARKERS) != 0)
      sb.append(" MARKERS ");
    if ((flags & IResourceDelta.REPLACED) != 0)
      sb.append(" REPLACED ");
    if ((flags & IResourceDelta.DESCRIPTION) != 0)
      sb.append(" DESCRIPTION ");
    if ((flags & IResourceDelta.ENCODING) != 0)
      sb.append(" ENCODING ");
    if ((flags & IResourceDelta.LOCAL_CHANGED) != 0)
      sb.append(" LOCAL_CHANGED ");

    sb.append("]\n");

    for (IResourceDelta childDelta : delta.getAffectedChildren())
    {
      _logDelta(indent + "\t", childDelta, sb);
    }
  }
}
