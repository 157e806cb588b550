package oracle.eclipse.tools.common.services.appgen.generators;

import oracle.eclipse.tools.common.services.appgen.templating.ITemplateContext;

import org.eclipse.core.resources.IFile;

/**
 * DefaultGenerator uses getName as the template name passed to TemplateProcessor.
 */
public interface IGenerationContext extends ITemplateContext {

	/**
	 * Retrieves the name of the resource we are generating.
	 *
	 * @return the name of the result content.
	 */
	public String getName();
	
	/**
	 * Retrieves the target file of the generation, which the generated
	 * content is merged into and compared against.
	 *
	 * @return the target file.
	 */
	public IFile getTargetFile();

}
