/*
 * Describes a participant by name, the generation options it takes part in, and a validity check.
 */
package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.Set;

public interface IGenerationParticipant  {
	Set<IGenerationContextFactory.GenerationOption> getParticipantGenerationOption();
	
	boolean isValid();
	
	String getName();
}
