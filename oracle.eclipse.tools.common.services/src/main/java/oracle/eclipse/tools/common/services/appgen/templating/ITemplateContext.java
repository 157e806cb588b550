package oracle.eclipse.tools.common.services.appgen.templating;

import com.bea.wlw.template.ITemplateBean;

import java.util.Collection;

/**
 * This interface represents a context object that can be processed through a
 * template using {@link TemplateProcessor} to generate Java Code.
 * Beans are added to the {@link ITemplateContext} through the addContextObject
 * method and an associated template will extract attributes from the
 * context object(s).
 */
public interface ITemplateContext {

	/**
	 * @return The template ID.
	 */
	public String getTemplateId();

	/**
	 * Adds a context object to be processed by this specific template I.E.
	 * {@link ClassTemplateBean}.
	 * 
	 * @param contextObject
	 *            object to add to the context.
	 */
	public void addContextObject(ITemplateBean contextObject);

	/**
	 * When processing a template, the template is processed with all
	 * context objects added.
	 * @return the context objects added to this context
	 */
	public Collection<? extends ITemplateBean> getContextObjectCollection();
}
