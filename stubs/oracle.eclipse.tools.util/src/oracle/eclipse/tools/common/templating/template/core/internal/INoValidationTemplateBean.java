/* Stand-in for the maker's templating plug-in (oracle.eclipse.tools.common.templating), written for this project's build: only the members the project calls or implements. */
package oracle.eclipse.tools.common.templating.template.core.internal;

import com.bea.wlw.template.ITemplateBean;

/**
 * A template bean whose validation is left to the bean itself.
 */
public interface INoValidationTemplateBean extends ITemplateBean
{
}
