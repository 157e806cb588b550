/*
 * Adapts a generation participant to the LTK refactoring participant API. Initialization and
 * condition checks both defer to the wrapped participant's isValid, giving an OK status when it is
 * valid and a cancel status otherwise. createChange contributes the participant itself only when
 * it is also a Change.
 */
package oracle.eclipse.tools.common.services.appgen.participants;

import oracle.eclipse.tools.common.services.appgen.generators.IGenerationParticipant;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;

public class GenerationRefactoringParticipant extends RefactoringParticipant {

	private final IGenerationParticipant generationParticipant;

	public GenerationRefactoringParticipant( final IGenerationParticipant generationParticipant ) {
		this.generationParticipant = generationParticipant;
	}

	@Override
	protected boolean initialize( Object element ) {
		return generationParticipant.isValid();
	}

	@Override
	protected void initialize( RefactoringArguments arguments ) {
	}

	@Override
	public String getName() {
		return this.generationParticipant.getName();
	}

	@Override
	public RefactoringStatus checkConditions( final IProgressMonitor pm, final CheckConditionsContext context ) throws OperationCanceledException {
		if( this.generationParticipant.isValid() ) {
			return RefactoringStatus.create( Status.OK_STATUS );
		}
		return RefactoringStatus.create( Status.CANCEL_STATUS );
	}

	@Override
	public Change createChange( final IProgressMonitor pm ) throws CoreException, OperationCanceledException {
		if( this.generationParticipant instanceof Change ) {
			return (Change) this.generationParticipant;
		}
		// A null change means this participant adds nothing to the refactoring.
		return null;
	}
}
