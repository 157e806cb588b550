/*
 * Runs an IGenerator through the LTK refactoring lifecycle and turns its output into workspace
 * changes. checkFinalConditions calls generateContent, mergeContent and compareContent in that
 * order, each step feeding the next. After each step it copies the generator's status entries into
 * one RefactoringStatus and stops once that status reaches ERROR. The compared changes are cached
 * in a field, and createChange later builds a CompositeChange from that cache, so
 * checkFinalConditions must run first for anything to be produced. loadParticipants wraps each
 * participant the generator supplies and keeps those that initialize.
 */
package oracle.eclipse.tools.common.services.appgen.refactoring;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.appgen.compare.IDiffChange;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationStatus;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationStatusEntry;
import oracle.eclipse.tools.common.services.appgen.generators.IGeneratedChange;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerationParticipant;
import oracle.eclipse.tools.common.services.appgen.generators.IGenerator;
import oracle.eclipse.tools.common.services.appgen.participants.GenerationRefactoringParticipant;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Position;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * The refactoring processor for generation.
 */
public class GenerationRefactoringProcessor extends RefactoringProcessor
{
    /**
     * Provides generation, merging, comparing, status and participants; it must be non-null
     * because checkFinalConditions and loadParticipants call it without a check.
     */
    private final IGenerator _generator;
    /**
     * Used only in createChange, and only for changes that create a new file; existing files are
     * edited through TextFileChange instead.
     */
    private final IResourceChangeFactory _resourceChangeFactory;
    /**
     * Null unless the last checkFinalConditions reached the compare step; createChange relies on
     * that to produce an empty composite.
     */
    private List<IGeneratedChange> _generatedChanges = null;

    public GenerationRefactoringProcessor( final IGenerator generator,
            final IResourceChangeFactory resourceChangeFactory )
    {
        _generator = generator;
        _resourceChangeFactory = resourceChangeFactory;
    }

    /**
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#getElements()
     */
    @Override
    public Object[] getElements()
    {
        // The processor acts on no selected elements and reports that by returning null.
        return null;
    }

    /**
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#getIdentifier()
     */
    @Override
    public String getIdentifier()
    {
        // Fixed id under which this processor is known to the refactoring framework.
        return "oracle.eclipse.tools.adf.appgen.generationProcessor";
    }

    /**
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#getProcessorName()
     */
    @Override
    public String getProcessorName()
    {
        // The same bundle string also labels the CompositeChange built in createChange.
        return Messages.GenerationRefactoring_name;
    }

    /**
     * This processor is always applicable.
     * 
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#isApplicable()
     */
    @Override
    public boolean isApplicable() throws CoreException
    {
        return true;
    }

    /**
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#checkInitialConditions(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public RefactoringStatus checkInitialConditions( final IProgressMonitor monitor ) throws CoreException,
            OperationCanceledException
    {
        // Nothing needs checking before generation, so an empty status with OK severity is
        // returned and all real work is left to checkFinalConditions.
        return new RefactoringStatus();
    }

    /**
     * Check the final conditions by executing the generation and caching the result.
     * 
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#checkFinalConditions(org.eclipse.core.runtime.IProgressMonitor,
     *      org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
     */
    @Override
    public RefactoringStatus checkFinalConditions( final IProgressMonitor monitor, CheckConditionsContext context )
            throws CoreException, OperationCanceledException
    {
        monitor.beginTask( "", 2 ); //$NON-NLS-1$
        try
        {
            RefactoringStatus status = new RefactoringStatus();
            // Clearing the cache first means a rerun that stops at generation or merge cannot
            // leave changes from an earlier run for createChange.
            _generatedChanges = null;

            List<IResult> oResults = _generator.generateContent();
            // The combined status drives the checks below; for example a WARNING entry still lets
            // merge run, while an ERROR or FATAL entry stops the pipeline, because severities rise
            // from OK through INFO and WARNING to ERROR and FATAL.
            updateStatus( status, _generator.getStatus() );

            // Merge runs only when generation left no error or fatal entry; any ERROR stops the
            // pipeline and leaves no cached changes.
            if ( status.getSeverity() < RefactoringStatus.ERROR )
            {
                // Merged results replace the raw generation results, so compare only ever sees
                // merged output.
                oResults = _generator.mergeContent( oResults );
                updateStatus( status, _generator.getStatus() );

                // Compare is skipped after a failed merge, so _generatedChanges stays null.
                if ( status.getSeverity() < RefactoringStatus.ERROR )
                {
                    // The per-file changes from compare are the only thing createChange later
                    // reads.
                    _generatedChanges = _generator.compareContent( oResults );
                    updateStatus( status, _generator.getStatus() );
                }
            }

            // The status carries entries from every step that ran, so the caller sees the messages
            // that stopped the pipeline.
            return status;
        }
        finally
        {
            // The monitor is closed even when a generator step throws.
            monitor.done();
        }
    }

    /**
     * Create the changes based on cached generation.
     * 
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor#createChange(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public Change createChange( final IProgressMonitor monitor ) throws CoreException, OperationCanceledException
    {
        monitor.beginTask( Messages.GenerationRefactoring_creating_changes, 1 );
        try
        {
            // With no cached changes the composite stays empty but is still returned, never null.
            CompositeChange change = new CompositeChange( Messages.GenerationRefactoring_name );
            if ( _generatedChanges != null )
            {
                for ( IGeneratedChange genChange : _generatedChanges )
                {
                    IFile file = genChange.getFile();
                    // Each cached change takes one of three paths: a new file is created whole, an
                    // existing file with diffs gets text edits, and an existing file without diffs
                    // is dropped.
                    if ( genChange.forNewResource() )
                    {
                        // Charset is passed as null and the type id is fixed to XML for every
                        // created file, whatever its extension.
                        change.add( _resourceChangeFactory.getCreateTextFileChange( file, genChange.getContent(), null,
                                "XML" ) );
                    }
                    else if ( genChange.hasDiffs() )
                    {
                        TextFileChange fileChange = new TextFileChange( file.getName(), file );

                        // Create the root edit and set it on the file change
                        MultiTextEdit fileChangeRootEdit = new MultiTextEdit();
                        // One MultiTextEdit per file makes all its diffs apply together; every
                        // offset refers to the original text, so a diff at 30 still means position
                        // 30 even when an earlier diff inserts text.
                        fileChange.setEdit( fileChangeRootEdit );

                        // Add all changes as edits to the root edit
                        for ( IDiffChange diff : genChange.getChanges() )
                        {
                            setEdit( fileChangeRootEdit, diff );
                        }

                        // A file change is only added after at least one diff was seen, because
                        // the hasDiffs check guards this branch.
                        change.add( fileChange );
                    }
                }
            }
            return change;
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public RefactoringParticipant[] loadParticipants( RefactoringStatus status,
            SharableParticipants sharedParticipants ) throws CoreException
    {
        final List<RefactoringParticipant> result = new ArrayList<RefactoringParticipant>();
        final List<IGenerationParticipant> generationParticipants = _generator.getGenerationParticipants();

        if ( generationParticipants == null )
        {
            // A null participant list yields null rather than an empty array, and no participant
            // is created.
            return null;
        }

        for ( final IGenerationParticipant generationParticipant : generationParticipants )
        {
            final RefactoringParticipant participant = new GenerationRefactoringParticipant( generationParticipant );
            
            // Initialisation gets fresh arguments each time; only the participant that passed is
            // kept.
            if (participant.initialize(this, null, new GenerationRefactoringArguments()))
            {
                result.add( participant );
            }
        }

        // The array is sized to the participants that initialized, so rejected ones leave no null
        // slots.
        return result.toArray( new RefactoringParticipant[result.size()] );
    }

    /**
     * Add the edit for the change to the root edit
     * 
     * @param fileChangeRootEdit MultiTextEdit
     * @param change IDiffChange
     */
    private static void setEdit( final MultiTextEdit fileChangeRootEdit, final IDiffChange change )
    {
        // The edit stays null for any change type other than the three handled, and such a diff
        // adds nothing to the file.
        TextEdit edit = null;
        Position position = change.getSourcePosition();
        String text = change.getChangeContent();

        switch ( change.getChangeType() )
        {
        case ADDITION:
            // An insertion uses only the offset; any length in the position is ignored.
            edit = new InsertEdit( position.getOffset(), text );
            break;
        case REPLACE:
            // The text replaces the range offset to offset plus length; for example offset 10 and
            // length 5 replace characters 10 to 14.
            edit = new ReplaceEdit( position.getOffset(), position.getLength(), text );
            break;
        case DELETE:
            // A deletion is a replacement with empty text, so the diff's content is ignored;
            // offset 4 and length 3 remove characters 4 to 6.
            edit = new ReplaceEdit( position.getOffset(), position.getLength(), "" ); //$NON-NLS-1$
            break;
        default:
        }

        if ( edit != null )
        {
            // MultiTextEdit rejects a child overlapping an existing one with a
            // MalformedTreeException, so the diffs of one file must cover disjoint ranges.
            fileChangeRootEdit.addChild( edit );
        }
    }

    /**
     * Update the refactoring status.
     * 
     * @param status RefactoringStatus
     * @param genStatus GenerationStatus
     */
    private static void updateStatus( final RefactoringStatus status, final GenerationStatus genStatus )
    {
        // Entries are copied in order, each at the same level, and each call adds entries without
        // clearing the status, so messages build up across the steps.
        for ( GenerationStatusEntry entry : genStatus.getEntries() )
        {
            GenerationStatus.Severity severity = entry.getSeverity();
            switch ( severity )
            {
            case INFO:
                status.addInfo( entry.getMessage() );
                break;
            case WARNING:
                status.addWarning( entry.getMessage() );
                break;
            case ERROR:
                status.addError( entry.getMessage() );
                break;
            case FATAL:
                status.addFatalError( entry.getMessage() );
                break;
            default:
                // Severities outside the four known levels add nothing and so cannot stop the
                // pipeline.
                break;
            }
        }
    }
}
