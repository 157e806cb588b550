package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.List;

/**
 * The IGenerationContextFactory is a factory container for Generation context
 * instances.
 * 
 * 
 */
public interface IGenerationContextFactory {

	/**
	 * Creates a list of generation context instances.
	 * 
	 * @return list of generation contexts
	 */
	public List<IGenerationContext> getGenerationContexts()
			throws GenerationException;

	/**
	 * 
	 * @return List of generation participants
	 */
	public List<IGenerationParticipant> getGenerationParticipants();

	/**
	 * Options a participant can declare through getParticipantGenerationOption.
	 */
	public enum GenerationOption {
		SESSION_BEAN, MANAGED_BEAN, TASKFLOW, JAVA_SERVICE;
	}



}
