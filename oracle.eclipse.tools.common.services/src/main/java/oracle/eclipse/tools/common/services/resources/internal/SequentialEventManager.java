/*
 * Turns workspace resource change events into queued commands and runs them in event order.
 * resourceChanged asks every contributed listener for commands, sorts them into one priority queue
 * per enabled project, and appends one CommandSet tagged with the event's sequence number to
 * commandQueue. QueueManagerJob takes sets through takeCommandSet; executeCommands lets a caller
 * pause that job and drain the queue itself inside transactions before the job is restarted. Two
 * atomic counters record the highest event seen and the last event finished, and isUpToDate
 * compares against them. start must run first: it registers the save participant and feeds a
 * WorkspaceLoadEvent through resourceChanged. storeCommands and loadCommands persist pending
 * commands per project as a numbered file plus a "command.num" file holding that number.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.dependency.model.DependencyModelEvent;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.dependency.model.internal.ResourceSetCommand;
import oracle.eclipse.tools.common.services.internal.SaveParticipant;
import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.resources.ISequentialEventManager;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEventListener;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.TransactionService;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.osgi.framework.Bundle;

public class SequentialEventManager implements ISequentialEventManager
{
    /**
     * Unbounded FIFO of pending sets, filled by resourceChanged and loadCommands and drained by
     * takeCommandSet and executeCommands.
     */
    private final BlockingQueue<CommandSet> commandQueue =
        new LinkedBlockingQueue<CommandSet>();

    private final ResourceChangeListener listener =
        new ResourceChangeListener( this );

    /**
     * Highest sequence number passed to resourceChanged; it starts at -1 and only moves up through
     * setCurrentEvent.
     */
    private final AtomicInteger currentEventNumber = new AtomicInteger( -1 );

    /**
     * Starts at Integer.MIN_VALUE so that the first processed number is always larger; only
     * eventProcessed changes it.
     */
    private final AtomicInteger lastProcessedEventNumber =
        new AtomicInteger( Integer.MIN_VALUE );

    private final QueueManagerJob queueJob = new QueueManagerJob( this );

    private final QueueManagerJobListener queueJobListener =
        new QueueManagerJobListener();

    /**
     * Registered with the workspace in start and removed by id in shutDown.
     */
    private final SaveParticipant saveParticipant = new SaveParticipant();

    @Override
    public void start()
    {
        Activator activator = Activator.getDefault();
        // start does nothing when the activator is absent, when the preferences disable the
        // service, or when the bundle is not ACTIVE.
        if ( activator == null )
        {
            return;
        }

        if ( activator.getPreferences().isDisabled() )
        {
            return;
        }

        if ( activator.getBundle().getState() != Bundle.ACTIVE )
        {
            // bundle is not active, skip the startup
            return;
        }

        // start the queueJob
        queueJob.addJobChangeListener( queueJobListener );
        // The job listener is attached before setRestart(true), because setRestart schedules the
        // job at once (jobComplete starts true) and done must reach the listener.
        listener.startListening();
        queueJobListener.setRestart( true );

        // restore the serialized commands from previous startup
        int saveNumber = -1;
        ISavedState savedState;
        // One-element array so the anonymous listener below can hand its result out; a captured
        // local would have to be final.
        final ISequentialResourceChangeEvent[] savedStateEvent =
            new ISequentialResourceChangeEvent[1];

        try
        {
            // Returns the state of the previous session for this id, or null when there is none.
            savedState =
                ResourcesPlugin.getWorkspace().addSaveParticipant( "oracle.eclipse.tools.common.services",
                    saveParticipant );
        }
        catch ( CoreException e )
        {
            savedState = null;
            LoggingService.logException( activator, e );
        }

        if ( savedState != null )
        {
            saveNumber = savedState.getSaveNumber();
            // A positive save number means an earlier save exists, and processResourceChangeEvents
            // replays the changes made since then; if it calls back more than once, the last
            // processed event is kept.
            if ( saveNumber > 0 )
            {
                savedState.processResourceChangeEvents( new IResourceChangeListener()
                {
                    public void resourceChanged( IResourceChangeEvent event )
                    {
                        ResourceChangeEventProcessor processor =
                            new ResourceChangeEventProcessor( event, -1 );

                        savedStateEvent[0] = processor.process();
                    }
                } );
            }
        }

        // Both branches send a WorkspaceLoadEvent through resourceChanged; without a saved delta
        // it carries null and -1.
        if ( saveNumber > 0 && savedStateEvent[0] != null )
        {
            resourceChanged( new WorkspaceLoadEvent( savedStateEvent[0], saveNumber ) );
        }
        else
        {
            resourceChanged( new WorkspaceLoadEvent( null, -1 ) );
        }
    }

    @Override
    public void shutDown()
    {
        // Listening stops first so no new events arrive, then the save participant is removed,
        // then restart is turned off so done will not reschedule the job, and only then is the job
        // shut down.
        listener.stopListening();
        ResourcesPlugin.getWorkspace().removeSaveParticipant( "oracle.eclipse.tools.common.services" );
        queueJobListener.setRestart( false );
        queueJob.shutDown();
    }

    @Override
    public void resourceChanged( ISequentialResourceChangeEvent event )
    {
        // keep track of the current event
        setCurrentEvent( event.getSequenceNumber() );

        Map<IProject, PriorityBlockingQueue<ICommand>> commandMap =
            new HashMap<IProject, PriorityBlockingQueue<ICommand>>();

        // let each listener convert the event into a command
        Set<ISequentialResourceChangeEventListener> listeners =
            SequentialEventListenerExtensionReader.getListeners();

        if ( listeners != null )
        {
            for ( ISequentialResourceChangeEventListener listener : listeners )
            {
                // The returned set is iterated directly, so a listener must return an empty set,
                // not null.
                Set<ICommand> newCommands = listener.resourceChanged( event );

                for ( ICommand command : newCommands )
                {
                    // separate the commands into project specific sets
                    IProject project = command.getProject();

                    // Commands whose project has disabled preferences are dropped here and never
                    // queued.
                    if (!Activator.getDefault().getPreferences().getProjectPreferences(project).isDisabled())
                    {
                        PriorityBlockingQueue<ICommand> commands =
                            commandMap.get( project );

                        if ( commands == null )
                        {
                            // Initial capacity 3 only; the queue grows as needed and orders
                            // commands by CommandComparator.
                            commands =
                                new PriorityBlockingQueue<ICommand>( 3, new CommandComparator() );
                            commandMap.put( project, commands );
                        }

                        // add it to the appropriate queue
                        if ( TraceOptions.APPXRAY_COMMANDSET
                            && command instanceof ResourceSetCommand )
                        {
                            TraceOptions.log("SequentialEventManager before adding command to command set");
                            ((ResourceSetCommand)command).printChangedResources();
                        }

                        commands.add( command );
                    }
                }
            }
        }

        // When every command was filtered out, nothing is queued, but the event number was still
        // recorded as current above.
        if ( !commandMap.isEmpty() )
        {
            // if there are any commands then we need to run them
            CommandSet commandSet =
                new CommandSet( event.getSequenceNumber(), commandMap );

            // add the commands to the queue
            commandQueue.add( commandSet );
            if (TraceOptions.APPXRAY_COMMANDSET)
            {
                TraceOptions.log( "SequentialEventManager adding new commandSet " + commandSet);
            }
        }
    }

    public int getCurrentEvent()
    {
        return currentEventNumber.get();
    }

    public void pauseCommandExecutionNoWait()
    {
        // The returned flag is only traced; the pause is requested without waiting for the job.
        boolean isExecutingLockAvail = queueJob.pauseNoWait();
        if (TraceOptions.APPXRAY_LOCKS)
        {
            TraceOptions.log( "SequentialEventManager paused-no wait: executing lock was avail ["+isExecutingLockAvail+"]");
        }
    }

    public boolean safeControlledPause()
    {
        // Returns whether the job's executing lock was acquired; resuming is left to
        // restartIfPaused.
        boolean lockAcquired = queueJob.safeControlledPause();
        if (TraceOptions.APPXRAY_LOCKS)
        {
            TraceOptions.log( "SequentialEventManager safeControlledPause: executing lock was acquired ["+lockAcquired+"]");
        }
        return lockAcquired;
    }

	public void restartIfPaused() {
		queueJob.restartJobExecution();
	}

    /**
     * Runs pending commands on the calling thread when the work for eventNumber is not yet done. A
     * cheap check comes first without pausing. After pausing the job, the check repeats, because
     * the job may have finished the work in between. The loop then drains the whole queue,
     * including sets newer than eventNumber. The finally block restarts the job even when a
     * command throws.
     */
    public void executeCommands( IProgressMonitor monitor, int eventNumber )
    {
        if ( isUpToDate( eventNumber ) )
        {
            if (TraceOptions.APPXRAY_COMMANDSET)
            {
                TraceOptions.log( "SequentialEventManager's event number is uptodate "+eventNumber);
            }
            return;
        }

        try
        {
            // pause the job execution
            queueJob.pauseJobExecution();

            if ( !isUpToDate( eventNumber ) )
            {
                // A set held by the paused job runs before anything polled from the queue, which
                // keeps sequence order.
                CommandSet commandSet = queueJob.getPausedCommandSet();

                if ( commandSet == null )
                {
                    if (TraceOptions.APPXRAY_LOCKS)
                    {
                        TraceOptions.log( "SequentialEventManager about to peek commandQueue");
                    }

                    commandSet = commandQueue.poll();

                    if (TraceOptions.APPXRAY_COMMANDSET && commandSet != null)
                    {
                        TraceOptions.log( "SequentialEventManager removed initial commandSet from commandQueue:  " + commandSet);
                    }

                    if (TraceOptions.APPXRAY_LOCKS)
                    {
                        TraceOptions.log( "SequentialEventManager peeked commandQueue");
                    }
                }

                if (commandSet != null)
                {
                    do
                    {
                        // wrap the commands in a transaction
                        ITransactionContext txContext =
                            TransactionService.getInstance().createTransaction();

                        try
                        {
                            CommandSet.ProjectCommandSet pcs = null;
                            // getNext yields each project's part of the set in turn and returns
                            // null once all have been handed out.
                            while ( (pcs = commandSet.getNext()) != null )
                            {
                                // iterate through the command sets and try to
                                // run them
                                IProject project = pcs.getProject();

                                // signal the model that it is about to be updated
                                DependencyModelManager.getInstance().getModel().updateListeners(
                                    new DependencyModelEvent(
                                        DependencyModelEvent.EVENT_TYPE.BEFORE_UPDATE, project ) );

                                if (TraceOptions.APPXRAY_LOCKS)
                                {
                                    TraceOptions.log( "SequentialEventManager about to iterate commands");
                                }
                                // now execute the commands, lowest priority value first
                                ICommand command = null;
                                // poll removes each command as it runs, so an emptied queue cannot
                                // run the same command twice.
                                while ( (command = pcs.getCommands().poll()) != null )
                                {
                                    if (TraceOptions.APPXRAY_COMMANDSET)
                                    {
                                        TraceOptions.log( "SequentialEventManager executing command "+command);
                                    }
                                    command.execute( monitor, txContext, true );
                                }
                                if (TraceOptions.APPXRAY_LOCKS)
                                {
                                    TraceOptions.log( "SequentialEventManager done iterating commands");
                                }
                                // signal the model that it has been updated
                                DependencyModelManager.getInstance().getModel().updateListeners(
                                    new DependencyModelEvent(
                                        DependencyModelEvent.EVENT_TYPE.UPDATED, project ) );
                            }
                        }
                        finally
                        {
                            // commit the transaction
                            TransactionService.getInstance().commit( txContext,
                                monitor );
                        }

                        // we are finished processing this event
                        eventProcessed( commandSet.getSequenceNumber() );

                        if (TraceOptions.APPXRAY_LOCKS)
                        {
                            TraceOptions.log( "SequentialEventManager about to poll commandQueue");
                        }

                        commandSet = commandQueue.poll();

                        if (TraceOptions.APPXRAY_COMMANDSET && commandSet != null)
                        {
                            TraceOptions.log( "SequentialEventManager removed commandSet from the commandQueue: " + commandSet);
                        }

                        if (TraceOptions.APPXRAY_LOCKS)
                        {
                            TraceOptions.log( "SequentialEventManager polled commandQueue");
                        }
                    } while ( commandSet != null );
                }
            }
        }
        finally
        {
            // restart the queueJob thread
            queueJob.restartJobExecution();
        }
    }

    private boolean isUpToDate( int eventNumber )
    {
        // Up to date when no set is pending at all, or when the last processed number has reached
        // eventNumber. Example: with last 7, asking for 5 gives true. With last 4, asking for 5
        // and one queued set gives false.
        if ( (commandQueue.isEmpty() && queueJob.getPausedCommandSet() == null)
            || lastProcessedEventNumber.get() >= eventNumber )
        {
            // the event has already been processed since we have a larger
            // sequence number
            return true;
        }

        return false;
    }

    /**
     * Blocks for at most 5 seconds and returns null on timeout; used by the queue job.
     */
    CommandSet takeCommandSet() throws InterruptedException
    {
        return commandQueue.poll( 5, TimeUnit.SECONDS );
    }

    public void commandCanceled( CommandSet commandSet )
    {
    }

    /**
     * Lock-free maximum. With current 10 and event 8, max is 10, equal to the snapshot, so nothing
     * is written. With event 12, a compare-and-set from 10 to 12 is tried, and the loop retries if
     * another thread changed the value first.
     */
    private void setCurrentEvent( int eventNumber )
    {
        // don't let the current event number move backwards
        // usually it will increase monotonically, but if more than one thread
        // calls
        // this method then we want to make sure we keep the highest number
        // this will also protect against integer overflow to an extent. If the
        // value
        // we get wraps to the negative after 2B events, it will not be counted
        // as
        // currentEventNumber (a positive value) because it will be smaller. Not
        // perfect,
        // but it should be acceptable for our use case

        int snapshotEventNumber;
        int newEventNumber;
        boolean wasSet = false;

        while ( !wasSet )
        {
            snapshotEventNumber = currentEventNumber.get();
            newEventNumber = Math.max( snapshotEventNumber, eventNumber );
            wasSet =
                (newEventNumber == snapshotEventNumber)
                    || currentEventNumber.compareAndSet( snapshotEventNumber,
                        newEventNumber );
        }
    }

    /**
     * The assertions run only with assertions enabled, and a failure is logged rather than thrown.
     * A value of -1 passes the first check and leaves lastProcessedEventNumber unchanged.
     */
    void eventProcessed( int eventNumber )
    {
        try
        {
            assert eventNumber == -1
                    || eventNumber > lastProcessedEventNumber.get();
            assert eventNumber <= currentEventNumber.get();
        }
        catch (AssertionError ae)
        {
            Activator.log(String.format("Invalid Event Number: %d, last: %d, current: %d",
                    eventNumber,
                    lastProcessedEventNumber.get(),
                    currentEventNumber.get()), ae);
        }

        if ( eventNumber != -1 )
        {
            lastProcessedEventNumber.set( eventNumber );
        }
    }

    /**
     * Keeps the queue job scheduled at most once at a time. Both flags are read and written only
     * under this object's monitor.
     */
    private class QueueManagerJobListener extends JobChangeAdapter
    {
        private boolean shouldRestart = false;
        private boolean jobComplete = true;

        /**
         * When a run ends, the job is scheduled again if a restart was requested while it ran;
         * otherwise it is marked complete.
         */
        @Override
        public void done( IJobChangeEvent event )
        {
            synchronized ( this )
            {
                if ( shouldRestart )
                {
                    restart();
                }
                else
                {
                    jobComplete = true;
                }
            }
        }

        /**
         * A restart request while the job is running is only stored, and done acts on it.
         * setRestart(false) clears a pending request, so done then just marks the job complete.
         */
        public synchronized void setRestart( boolean restart )
        {
            if ( restart && jobComplete )
            {
                restart();
            }
            else
            {
                // if the job is still running or we don't want to restart then
                // do nothing.
                shouldRestart = restart;
            }
        }

        /**
         * Flags are reset before scheduling so a second request made while this run is active is
         * stored, not scheduled twice.
         */
        private void restart()
        {
            shouldRestart = false;
            jobComplete = false;

            queueJob.schedule();
        }
    }

    // **************************************************
    // *** Load/Save Code
    // **************************************************

    public IStatus storeCommands( ISaveContext context, IProject project)
    {
        // Uses the workspace's current and previous save numbers for the file names.
        int saveNumber = context.getSaveNumber();
        int prevSaveNumber = context.getPreviousSaveNumber();

        return storeCommands(saveNumber, prevSaveNumber, project);
    }

    /**
     * Deletes command.num and the previous numbered file, then writes this project's part of the
     * paused set and of every queued set, followed by an END marker. command.num is rewritten only
     * after a successful write. Any failure deletes the new file and command.num and returns an
     * error status. Example: saveNumber 12 writes "12.command.sjo" and then stores 12 in
     * command.num.
     */
    public IStatus storeCommands(int saveNumber, int prevSaveNumber, IProject project)
    {
        ObjectOutputStream oos = null;
        try
        {
            // delete the saveNumber file as well as the previous commands file
            deleteSaveNumberFile( project);
            deleteFile( prevSaveNumber, project);

            // the first one is the one currently being executed
            String currFileName = getFileName( saveNumber);
            oos = SerializationUtil.getOutputStream( project, currFileName);
            // The paused set is written first so it is reloaded ahead of the queued sets.
            writeCommands( oos, project, queueJob.getPausedCommandSet());

            // Iterating a LinkedBlockingQueue does not lock it, so a set added during the save may
            // or may not be written.
            for ( CommandSet commandSet : commandQueue)
            {
                writeCommands( oos, project, commandSet);
            }

            oos.writeObject( SerializationUtil.MARKER.END);
            oos.flush();
        }
        catch (IOException e)
        {
            deleteFile( saveNumber, project);
            deleteSaveNumberFile( project);
            return new Status( IStatus.ERROR, "oracle.eclipse.tools.common.services", e.getMessage(), e);
        }
        catch ( CoreException e )
        {
            deleteFile( saveNumber, project);
            deleteSaveNumberFile( project);
            return e.getStatus();
        }
        finally
        {
            try
            {
                if ( oos != null )
                {
                    oos.close();
                }
            }
            catch (IOException e)
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", e);
            }
        }

        // Written after the stream is closed; a failure here is only logged and OK is still
        // returned.
        writeSaveNumberFile( saveNumber, project);

        return Status.OK_STATUS;
    }

    /**
     * Loads the serialized commands and adds them to the queue
     *
     * @return A status that tracks whether or not any errors occurred during
     *         loading.
     */
    public IStatus loadCommands(IProject project)
    {
        // A missing command.num gives 0, which names "0.command.sjo".
        int saveNumber = getSaveNumber( project);
        String fileName = getFileName( saveNumber);

        ObjectInputStream ois = null;
        try
        {
            ois = SerializationUtil.getInputStream( project, fileName);

            if ( ois == null)
            {
                return new Status( IStatus.WARNING, "oracle.eclipse.tools.common.services", "Unable to find file [" + fileName + "].", null);
            }

            Object streamObject = null;

            Map<IProject, PriorityBlockingQueue<ICommand>> commandMap =
                    new HashMap<IProject, PriorityBlockingQueue<ICommand>>();

            // Every object before the END marker must be a ProjectCommandSet; a stream that ends
            // without the marker throws EOFException and returns an ERROR status.
            while ( (streamObject = ois.readObject()) != SerializationUtil.MARKER.END)
            {
                if ( streamObject instanceof CommandSet.ProjectCommandSet)
                {
                    CommandSet.ProjectCommandSet pcs = (CommandSet.ProjectCommandSet) streamObject;

                    PriorityBlockingQueue<ICommand> pcsCommands = pcs.getCommands();

                    if ( !pcsCommands.isEmpty())
                    {
                        // check to see if the project is disabled
                        // if it is, ignore the command list
                        if (Activator.getDefault().getPreferences().getProjectPreferences(project).isDisabled())
                        {
                            // Only this list is skipped; reading continues up to the marker.
                            continue;
                        }

                        // Commands are keyed by the project argument, so all lists in the file
                        // merge into one queue.
                        PriorityBlockingQueue<ICommand> commands = commandMap.get( project);

                        if ( commands == null)
                        {
                            commands = new PriorityBlockingQueue<ICommand>( 3, new CommandComparator());
                            commandMap.put( project, commands);
                        }

                        // add it to the appropriate queue
                        commands.addAll( pcsCommands);
                    }
                }
                else
                {
                    // something happened. We received the wrong object. Fall
                    // out and report the problem
                    return new Status( IStatus.ERROR, "oracle.eclipse.tools.common.services", "Corrupt comamnd file.");
                }
            }

            // check to make sure we actually got some commands
            if ( !commandMap.isEmpty())
            {
                // if there are any commands then we need to run them
                CommandSet commandSet = new CommandSet( getCurrentEvent(), commandMap);

                // add the commands to the queue
                commandQueue.add( commandSet);
            }

        }
        catch ( IOException e)
        {
            return new Status( IStatus.ERROR, "oracle.eclipse.tools.common.services", e.getMessage(), e);
        }
        catch ( ClassNotFoundException e)
        {
            return new Status( IStatus.ERROR, "oracle.eclipse.tools.common.services", e.getMessage(), e);
        }
        catch ( CoreException e)
        {
            return e.getStatus();
        }
        finally
        {
            try
            {
                if ( ois != null)
                {
                    ois.close();
                }
            }
            catch (IOException e)
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", e);
            }

            // The numbered file is deleted whatever the outcome, so a file that failed to load is
            // not read again; command.num is left in place.
            deleteFile( saveNumber, project);
        }

        return Status.OK_STATUS;
    }

    private void writeCommands( ObjectOutputStream oos,
            IProject project,
            CommandSet commandSet) throws IOException
    {
        if ( commandSet != null)
        {
            CommandSet.ProjectCommandSet pcs = null;
            while ( (pcs = commandSet.getNext( project)) != null)
            {
                oos.writeObject( pcs);
            }
        }
    }

    private String getFileName( int saveNumber)
    {
        // Example: save number 5 gives "5.command.sjo".
        return saveNumber + ".command.sjo";
    }

    /**
     * Stores a single int; failures are logged and not reported to the caller.
     */
    private void writeSaveNumberFile(int saveNumber, IProject project)
    {
        ObjectOutputStream oos = null;
        try
        {
            oos = SerializationUtil.getOutputStream( project, "command.num");
            oos.writeInt( saveNumber);
        }
        catch (IOException e)
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e);
        }
        catch (CoreException e)
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e);
        }
        finally
        {
            if ( oos != null)
            {
                try
                {
                    oos.close();
                }
                catch (IOException e)
                {
                    // ignore these
                }
            }
        }
    }

    private void deleteFile(int saveNumber, IProject project)
    {
        // Numbers of zero or below are ignored, so the 0 from a missing command.num deletes
        // nothing.
        if ( saveNumber > 0)
        {
            String prevFileName = getFileName( saveNumber);

            try
            {
                File projectSerializationFile =
                        SerializationUtil.getSerializedFile(project, prevFileName, false);
                // A missing file is not an error; a failed delete is only logged at debug level.
                if ( projectSerializationFile != null &&
                        projectSerializationFile.exists())
                {
                    boolean deleted = projectSerializationFile.delete();
                    if (!deleted)
                    {
                        LoggingService.logDebug(
                                "oracle.eclipse.tools.common.services",
                                "Unable to delete " + projectSerializationFile.getName());
                    }
                }
            }
            catch (RuntimeException re)
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", re);
            }
        }
    }

    /**
     * Deletes the command.num file if it exists
     */
    void deleteSaveNumberFile(IProject project)
    {
        try
        {
            File commandSerializationFile =
                SerializationUtil.getSerializedFile(project,
                    "command.num", false);
            if ( commandSerializationFile != null &&
                commandSerializationFile.exists())
            {
                boolean deleted = commandSerializationFile.delete();
                if (!deleted)
                {
                    LoggingService.logDebug(
                            "oracle.eclipse.tools.common.services",
                            "Unable to delete " + commandSerializationFile.getName());
                }
            }
        }
        catch (RuntimeException re)
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", re);
        }
    }

    /**
     * Returns 0 when command.num is absent or cannot be read.
     */
    private int getSaveNumber(IProject project)
    {
        ObjectInputStream ois = null;
        try
        {
            ois = SerializationUtil.getInputStream( project, "command.num");

            if ( ois == null)
            {
                return 0;
            }

            return ois.readInt();
        }
        catch (IOException e)
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e);
        }
        catch (CoreException e)
        {
            LoggingService.logException( "oracle.eclipse.tools.common.services", e);
        }
        finally
        {
            if ( ois != null)
            {
                try
                {
                    ois.close();
                }
                catch (IOException e)
                {
                    // ignore these
                }
            }
        }

        return 0;
    }

	@Override
	public String getId() {
		return "AppXRay Sequential Event Manager";
	}
}
