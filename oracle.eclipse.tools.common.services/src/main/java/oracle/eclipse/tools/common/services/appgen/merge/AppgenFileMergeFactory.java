/*
 * Builds one shared, unmodifiable list of mergers once, in the static initializer, and picks the
 * first merger whose matches accepts the target file. The list holds only a Java merger. A file
 * that is missing, null or not of a Java content type therefore gets null from createMerger, and
 * callers must handle that.
 */
package oracle.eclipse.tools.common.services.appgen.merge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.merge.internal.JavaFileMerge;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

import org.eclipse.core.resources.IFile;

public class AppgenFileMergeFactory implements IMergeFactory {

	private static final List<AppgenFileMerge> MERGERS;

	static {
		final List<AppgenFileMerge> mergers = create();
		MERGERS = Collections.unmodifiableList( mergers );
	}

	protected static List<AppgenFileMerge> create() {

		final List<AppgenFileMerge> mergers = new ArrayList<AppgenFileMerge>();

		mergers.add( createJavaMerger() );

		return mergers;
	}

	protected static AppgenFileMerge createJavaMerger() {
		return new JavaFileMerge();
	}

	public static Collection<? extends AppgenFileMerge> createAppgenFileMergers() {
		return AppgenFileMergeFactory.MERGERS;
	}

	public static AppgenFileMerge createAppgenFileMerger( IFile file ) throws GenerationException {
		for( final AppgenFileMerge merger : MERGERS ) {

			// no need for synchronized - MERGERS is unmodifiable
			if( merger.matches( file ) ) {
				return merger;
			}
		}
		// No merger matched, which also covers a null or nonexistent file; the caller gets null
		// rather than an exception.
		return null;
	}

	@Override
	public IMerger createMerger( final IResult result ) throws GenerationException {
		IFile file = result.getContext().getTargetFile();
		return createAppgenFileMerger( file );
	}
}
