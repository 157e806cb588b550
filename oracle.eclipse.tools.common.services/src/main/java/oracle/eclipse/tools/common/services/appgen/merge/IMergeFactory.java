/*
 * Contract for choosing an IMerger for a generation result; AppgenFileMergeFactory returns null
 * when nothing fits the target file.
 */
package oracle.eclipse.tools.common.services.appgen.merge;

import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

public interface IMergeFactory {

	public abstract IMerger createMerger( IResult result ) throws GenerationException;

}
