/*
 * Contract for merging a generation result into existing content and returning the merged text,
 * failing with GenerationException.
 */
package oracle.eclipse.tools.common.services.appgen.merge;

import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

public interface IMerger {

	public String merge(IResult result) throws GenerationException;
	
}
