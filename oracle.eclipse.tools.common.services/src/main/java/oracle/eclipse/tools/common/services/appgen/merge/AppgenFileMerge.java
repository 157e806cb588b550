/*
 * Base for mergers that each handle one kind of file. merge(IResult) takes the target file from
 * the result's context, rejects null, and hands the file and the generated text to the subclass's
 * two-argument merge. matches first requires an existing file and then defers to the subclass's
 * content-type test, which can use getFileContentTypeId.
 */
package oracle.eclipse.tools.common.services.appgen.merge;

import oracle.eclipse.tools.common.services.appgen.Messages;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.resulthandling.IResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public abstract class AppgenFileMerge implements IMerger {

	@Override
	public String merge( final IResult result ) throws GenerationException {
		final IFile file = result.getContext().getTargetFile();
		if( file == null ) {
			throw new GenerationException( Messages.Merging_process_failed_null_file );
		}
		return merge( file, result.getContent() );
	}

	public abstract String merge( IFile file, String mergeContent ) throws GenerationException;

	public boolean matches( IFile file ) throws GenerationException {
		// Checked first so content types are only read from files that exist; a missing or new
		// file never matches any merger.
		if( file == null || !file.exists() ) {
			return false;
		}
		return hasContentTypeId( file );
	}

	protected abstract boolean hasContentTypeId( IFile file ) throws GenerationException;

	/**
	 * Returns the file's content type id, or null when there is no description, no content type,
	 * or reading the description throws CoreException, so callers need only a null check.
	 */
	protected String getFileContentTypeId( IFile file ) {
		try {
			IContentDescription desc = file.getContentDescription();
			if( desc == null ) {
				return null;
			}
			IContentType contentType = desc.getContentType();
			if( contentType == null ) {
				return null;
			}
			return contentType.getId();
		}
		catch( CoreException e ) {
			return null;
		}
	}
}
