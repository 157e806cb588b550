package oracle.eclipse.tools.common.services.appgen.templating;

import com.bea.wlw.template.exceptions.GenerationFailedException;

import java.io.StringWriter;

import oracle.eclipse.tools.common.services.TraceOptions;
import oracle.eclipse.tools.common.services.appgen.Messages;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.templating.template.core.TemplateService;

/**
 * Provides a generalized interface for passing a template context to a template and returning the generated output.
 */
public class TemplateProcessor {

	/**
	 *  Process the template of the given context and return the string of processed data.
	 *  
	 * @param name name used in trace logging
	 * @param templateContext Context containing the template ID and all data accessible in the template.
	 * @return  the generated output
	 * @throws GenerationException 
	 */
	static public String process(String name, ITemplateContext templateContext) throws GenerationException {
	    
		// Output stays null if generation fails, so the finally block can log "NULL" in place of
		// output.
		String output = null;

			if (TraceOptions.TEMPLATE_PROCESSING) {
				TraceOptions.log("Template Processing BEGIN for " + name); //$NON-NLS-1$
			}
			
			try{
			    StringWriter outputWriter = new StringWriter();
			    // The template is rendered into memory first; the output becomes visible only if
			    // generation finishes without throwing.
			    TemplateService.generate(templateContext.getTemplateId(), templateContext.getContextObjectCollection(), outputWriter);
			    output = outputWriter.toString();
			}
			catch(GenerationFailedException e){
			    // The failure is rethrown as a GenerationException whose message names the
			    // template id; the cause is kept.
			    String message = String.format(Messages.TemplateProcessor_process_failed, templateContext.getTemplateId());
			    throw new GenerationException(message, e);
			}
			finally{
			    // This runs on success and on failure alike, so every BEGIN trace entry gets a
			    // matching END entry.
			    if(TraceOptions.TEMPLATE_PROCESSING){
			        StringBuilder sb = new StringBuilder(512);        
	                sb.append("Template Processing output is...\n"); //$NON-NLS-1$
	                sb.append(output != null ? output : "NULL\n"); //$NON-NLS-1$
	                sb.append("Template Processing END for ").append(name); //$NON-NLS-1$
	                TraceOptions.log(sb.toString());
			    }
			}
			return output;
		}
}
