package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.List;

import oracle.eclipse.tools.common.services.appgen.merge.IMergeFactory;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

/**
 * The IGenerator is the main interface for "generating" files.  The generator
 * uses an IGenerationContextFactory to obtain generation "contexts".
 * The generation contexts are used along with identified code generation templates,
 * to create the final output for the file represented by the underlying generation context.
 * 
 * The final generation output can be merged into the existing target file and
 * then compared to it to identify the differences between the target file and
 * the generation output.
 */
public interface IGenerator {

	/**
	 * Retrieves the generation context factory.
	 * 
	 * @return the generation context factory
	 */
	public abstract IGenerationContextFactory getGenerationContextFactory();
	
	/**
	 * Set a different merge factory for this generator.
	 * 
	 */
	public void setMergeFactory(IMergeFactory mergeFactory);
	
	/**
	 * Get the merge factory
	 * 
	 */
	public IMergeFactory getMergeFactory();

	/**
	 * Generate content for the generation contexts.
	 * 
	 * @return List of IResult instances.
	 */
	public List<IResult> generateContent();

	/**
	 * Merge the content into the existing source file using the merge factory.
	 * 
	 * @param generatedContentResults
	 * @return List of IResult instances.
	 */
	public List<IResult> mergeContent(List<IResult> generatedContentResults);

	/**
	 * Perform diff operation between the generated, possibly merged, content
	 * and the existing source.
	 * 
	 * @param generatedContentResults
	 * @return List of IGeneratedChange instances.
	 */
	public List<IGeneratedChange> compareContent(List<IResult> generatedContentResults);

	/**
	 * Get generation status indicating success or failure.
	 * 
	 * @return GenerationStatus
	 */
	public GenerationStatus getStatus();

	/**
	 * Clear the generation status
	 */
	public void clearStatus();

	
	/**
	 * Get the generation participants.
	 * 
	 * @return List of generation participants
	 */
	public List<IGenerationParticipant> getGenerationParticipants();
	
}
