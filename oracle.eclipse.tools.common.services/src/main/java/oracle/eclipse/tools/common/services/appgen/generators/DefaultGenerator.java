/*
 * Runs three stages over the contexts of one factory: generateContent renders each context,
 * mergeContent merges results into target files that already exist, and compareContent diffs the
 * final content against those files. Failures are not thrown to the caller but recorded as fatal
 * entries in a shared GenerationStatus. Because generateContent and mergeContent each replace the
 * status at the start, a caller must read getStatus after each stage to keep its errors, while
 * compareContent adds to whatever status merging left.
 */
package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.appgen.Messages;
import oracle.eclipse.tools.common.services.appgen.compare.IChangeCompareFactory;
import oracle.eclipse.tools.common.services.appgen.compare.IDiffChange;
import oracle.eclipse.tools.common.services.appgen.generators.internal.DefaultGeneratedChange;
import oracle.eclipse.tools.common.services.appgen.merge.AppgenFileMergeFactory;
import oracle.eclipse.tools.common.services.appgen.merge.IMergeFactory;
import oracle.eclipse.tools.common.services.appgen.merge.IMerger;
import oracle.eclipse.tools.common.services.appgen.resulthandling.DefaultResult;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;
import oracle.eclipse.tools.common.services.appgen.templating.TemplateProcessor;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;

/**
 * Default implementation of IGenerator that uses the passed in generation
 * context factory and change compare factory.
 * 
 */
public class DefaultGenerator implements IGenerator {
	
	private final IGenerationContextFactory _contextFactory;
	private final IChangeCompareFactory _changeCompareFactory;
	private IMergeFactory _mergeFactory = new AppgenFileMergeFactory();
	/**
	 * Replaced, not emptied, by clearStatus, so a GenerationStatus obtained earlier from getStatus
	 * keeps its old entries.
	 */
	private GenerationStatus _status = new GenerationStatus();

	public DefaultGenerator(IGenerationContextFactory contextFactory,
			IChangeCompareFactory changeCompareFactory) {

		this._contextFactory = contextFactory;
		this._changeCompareFactory = changeCompareFactory;
	}

	@Override
	public IGenerationContextFactory getGenerationContextFactory() {
		return _contextFactory;
	}

	@Override
	public void setMergeFactory(IMergeFactory mergeFactory) {
		_mergeFactory = mergeFactory;
	}

	@Override
	public IMergeFactory getMergeFactory() {
		return _mergeFactory;
	}

	public GenerationStatus getStatus() {
		return _status;
	}

	public void clearStatus() {
		_status = new GenerationStatus();
	}

	public List<IResult> generateContent() {
		clearStatus();

		List<IResult> results = new ArrayList<IResult>();

		try {
			// A missing factory is logged and reported as fatal, and an empty list is returned
			// instead of throwing.
			if (getGenerationContextFactory() == null) {
				String msg =
						"Program Error: Generation context factory is null";
				
				IllegalStateException ise = new IllegalStateException(msg);
				LoggingService.logException("oracle.eclipse.tools.common.services", ise);
				addFatalError(msg);
				return results;
			}
			
			// A context whose template fails yields no result, so the returned list may be shorter
			// than the context list; the loop still goes on to the next context.
			for (IGenerationContext context : getGenerationContextFactory().getGenerationContexts()) {
				IResult result = generateResult(context);
				if (result != null) {
					results.add(result);
				}
			}

		} catch (GenerationException e) {
			// When the factory cannot list its contexts, the list is still empty and is returned,
			// and a fatal entry records the exception message or a fallback.
			String msg = e.getMessage();
			if (msg == null || msg.isEmpty()) {
				msg = Messages.GenerateContent_fatal_error;
			}
			if (TraceOptions.TEMPLATE_PROCESSING) {
				TraceOptions.log(msg, e);
			}
			addFatalError(msg);

		}

		return results;
	}

	private IResult generateResult(IGenerationContext context) {
		try {
			// The context is passed both by name and as the template context, since
			// IGenerationContext extends ITemplateContext.
			String result = TemplateProcessor.process(context.getName(), context);

			return new DefaultResult(result, context);

		
		} catch (GenerationException e) {
			String msg = e.getMessage();
			if (msg == null || msg.isEmpty()) {
				msg =
		                String.format(Messages.TemplateProcessor_process_failed, context.getName());
			}

			if (TraceOptions.TEMPLATE_PROCESSING) {
				TraceOptions.log(msg, e);
			}

			addFatalError(msg);
		}

		// Null tells generateContent to skip this context; the failure is recorded only in the
		// status.
		return null;
	}

	public List<IResult> mergeContent(List<IResult> generatedContentResults) {
		// Resetting here discards any entries generateContent left in the status.
		clearStatus();

		List<IResult> results = new ArrayList<IResult>();

		for (IResult result : generatedContentResults) {
			IFile file = result.getContext().getTargetFile();
			// Only files that already exist are merged; a result for a new file is passed through
			// unchanged further down.
			if (file.exists()) {
				try {

					IMerger merger =
							getMergeFactory().createMerger(result);
					if (merger != null) {
						String mergedResult = merger.merge(result);
						results.add(new DefaultResult(mergedResult, result
								.getContext()));
						if (TraceOptions.MERGING) {
							TraceOptions.log("Merged Result " + mergedResult);
						}
					} else {
						// Without a merger the result is dropped from the output and a fatal error
						// names the file.
						String msg =
		                        String.format(Messages.Merging_fatal_error, file.getName());
						addFatalError(msg);
					}

				} catch (GenerationException e) {
					// A failed merge also drops this result, so the output can hold fewer entries
					// than the input.
					String msg = e.getMessage();
					if (msg == null || msg.isEmpty()) {
						msg =
		           String.format(Messages.Merging_process_failed, file.getName());				
								}

					if (TraceOptions.MERGING) {
						TraceOptions.log(msg, e);
					}

					addFatalError(msg);

				}

			} else {
				results.add(result);
			}
		}
		return results;
	}

	public  List<IGeneratedChange> compareContent(List<IResult> mergedContentResults) {
		List<IGeneratedChange> compareResults = new ArrayList<IGeneratedChange>();

		for (IResult result : mergedContentResults) {
			IFile file = result.getContext().getTargetFile();
			// Existing files get diffs from the compare factory; new files are wrapped without
			// computing any.
			if (file.exists()) {
				try {
					List<IDiffChange> diffs =
							_changeCompareFactory.createCompareChanges(file,
									result.getContent());

					compareResults.add(new DefaultGeneratedChange(file,
							result.getContent(), diffs));
				} catch (GenerationException e) {
					String msg = e.getMessage();
					if (msg == null || msg.isEmpty()) {
						msg = String.format(Messages.CompareContent_failed, file.getName());
					}

					if (TraceOptions.COMPARE_RESULT_CONTENT) {
						TraceOptions.log(msg, e);
					}

					// A failed comparison leaves this file out of the returned changes.
					addFatalError(msg);

				}
			} else {
				compareResults.add(new DefaultGeneratedChange(file, result
						.getContent()));
			}
		}

		return compareResults;
	    }
	
	protected void addError(String message){
		_status.addError(message);
	}
	
	protected void addFatalError(String message){
		_status.addFatalError(message);
	}
	
	@Override
	public List<IGenerationParticipant> getGenerationParticipants(){
		return getGenerationContextFactory().getGenerationParticipants();
	}

}
