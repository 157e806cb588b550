/*
 * Holds one generated file's target, its new text and an optional diff list, all fixed at
 * construction. The diff list doubles as a flag: null means the file is new, while a non-null
 * list, even an empty one, marks an existing file that may or may not differ.
 */
package oracle.eclipse.tools.common.services.appgen.generators.internal;

import java.util.List;

import oracle.eclipse.tools.common.services.appgen.compare.IDiffChange;
import oracle.eclipse.tools.common.services.appgen.generators.IGeneratedChange;

import org.eclipse.core.resources.IFile;

public class DefaultGeneratedChange implements IGeneratedChange {

	private final IFile _file;
	private final String _content;
	private final List<IDiffChange> _diffs;

	public DefaultGeneratedChange( IFile file, String content ) {
		this( file, content, null );
	}

	public DefaultGeneratedChange( IFile file, String content, List<IDiffChange> diffs ) {
		_file = file;
		_content = content;
		_diffs = diffs;
	}

	@Override
	public IFile getFile() {
		return _file;
	}

	@Override
	public String getContent() {
		return _content;
	}

	@Override
	public boolean forNewResource() {
		// Only a null list, as set by the two-argument constructor, is reported as new.
		return _diffs == null ? true : false;
	}

	@Override
	public boolean hasDiffs() {
		return ( _diffs == null || _diffs.isEmpty() ) ? false : true;
	}

	@Override
	public List<IDiffChange> getChanges() {
		return _diffs;
	}

}
