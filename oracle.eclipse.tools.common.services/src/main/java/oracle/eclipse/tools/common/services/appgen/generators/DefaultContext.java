/*
 * Holds the fixed name, target file and template id of one generation, plus a list of template
 * beans that callers add one at a time.
 */
package oracle.eclipse.tools.common.services.appgen.generators;

import com.bea.wlw.template.ITemplateBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class DefaultContext implements IGenerationContext {
	private final String _name;
	private final IFile _targetFile;
	private final String _templateId;

	public DefaultContext(String name, IFile targetFile, String templateId) {
		_name = name;
		_targetFile = targetFile;
		_templateId = templateId;
	}

	public String getName() {
		return _name;
	}

	public IFile getTargetFile() {
		return _targetFile;
	}

	public String getTemplateId() {
		return _templateId;
	}

	private final List<ITemplateBean> contextList =
			new ArrayList<ITemplateBean>();

	public void addContextObject(ITemplateBean contextObject) {
		contextList.add(contextObject);
	}

	/**
	 * Returns the internal list itself, so beans added later through addContextObject show up in a
	 * collection obtained earlier.
	 */
	public Collection<? extends ITemplateBean> getContextObjectCollection()
			 {
		return contextList;
	}

}
