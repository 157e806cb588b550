/* Stand-in for the maker's templating plug-in (oracle.eclipse.tools.common.templating), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.templating.template.core;

import java.io.Writer;
import java.util.Collection;

import com.bea.wlw.template.ITemplateBean;
import com.bea.wlw.template.exceptions.GenerationFailedException;

/**
 * Entry point for running a template over a set of beans.
 */
public final class TemplateService
{
   private TemplateService()
   {
   }

   /**
    * Writes the output of the template with the given id, run over the given beans, to out. No
    * templates are registered with this stand-in, so every call fails.
    */
   public static void generate(String templateId, Collection<? extends ITemplateBean> beans, Writer out)
         throws GenerationFailedException
   {
      throw new GenerationFailedException("No template registered for id " + templateId); //$NON-NLS-1$
   }
}
