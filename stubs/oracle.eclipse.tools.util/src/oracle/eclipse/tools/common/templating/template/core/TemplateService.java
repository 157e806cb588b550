/* Stand-in for the maker's templating plug-in (oracle.eclipse.tools.common.templating), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.templating.template.core;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.bea.wlw.template.ITemplateBean;
import com.bea.wlw.template.exceptions.GenerationFailedException;

/**
 * Entry point for running a template over a set of beans. Templates are contributed to the
 * extension point oracle.eclipse.tools.util.stub.templates as {@code <template id="..." file="..."/>},
 * the file being read from the contributing bundle. A template is plain text in which each
 * {@code ${bean.property...}} is replaced by the value reached from the bean: a bean is named by its
 * class's simple name with a lower-case first letter, and each further name is a bean property read
 * through its getter or a key of a map.
 */
public final class TemplateService
{
   private static final String EXTENSION_POINT = "oracle.eclipse.tools.util.stub.templates"; //$NON-NLS-1$

   private TemplateService()
   {
   }

   /**
    * Writes the output of the template with the given id, run over the given beans, to out.
    */
   public static void generate(String templateId, Collection<? extends ITemplateBean> beans, Writer out)
         throws GenerationFailedException
   {
      String template = readTemplate(templateId);
      StringBuilder output = new StringBuilder();
      int start = 0;
      int ref;
      while ((ref = template.indexOf("${", start)) >= 0) //$NON-NLS-1$
      {
         int end = template.indexOf('}', ref);
         if (end < 0)
         {
            throw new GenerationFailedException("Unterminated reference in template " + templateId); //$NON-NLS-1$
         }
         output.append(template, start, ref);
         output.append(resolve(template.substring(ref + 2, end), beans));
         start = end + 1;
      }
      output.append(template.substring(start));
      try
      {
         out.write(output.toString());
      }
      catch (IOException e)
      {
         throw new GenerationFailedException("Cannot write the output of template " + templateId, e); //$NON-NLS-1$
      }
   }

   private static String readTemplate(String templateId) throws GenerationFailedException
   {
      for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
      {
         if (templateId.equals(element.getAttribute("id"))) //$NON-NLS-1$
         {
            URL url = Platform.getBundle(element.getContributor().getName()).getEntry(element.getAttribute("file")); //$NON-NLS-1$
            if (url == null)
            {
               throw new GenerationFailedException("Missing file of template " + templateId); //$NON-NLS-1$
            }
            try (InputStream in = url.openStream())
            {
               return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (IOException e)
            {
               throw new GenerationFailedException("Cannot read template " + templateId, e); //$NON-NLS-1$
            }
         }
      }
      throw new GenerationFailedException("No template registered for id " + templateId); //$NON-NLS-1$
   }

   private static String resolve(String reference, Collection<? extends ITemplateBean> beans)
         throws GenerationFailedException
   {
      String[] names = reference.split("\\.", -1); //$NON-NLS-1$
      Object value = null;
      for (ITemplateBean bean : beans)
      {
         if (Introspector.decapitalize(bean.getClass().getSimpleName()).equals(names[0]))
         {
            value = bean;
            break;
         }
      }
      if (value == null)
      {
         throw new GenerationFailedException("Unknown bean in reference ${" + reference + "}"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      for (int i = 1; i < names.length; i++)
      {
         value = property(value, names[i], reference);
      }
      return value == null ? "" : value.toString(); //$NON-NLS-1$
   }

   private static Object property(Object value, String name, String reference) throws GenerationFailedException
   {
      if (value instanceof Map && ((Map<?, ?>) value).containsKey(name))
      {
         return ((Map<?, ?>) value).get(name);
      }
      if (value != null)
      {
         try
         {
            for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors())
            {
               if (property.getName().equals(name) && property.getReadMethod() != null)
               {
                  return property.getReadMethod().invoke(value);
               }
            }
         }
         catch (IntrospectionException | ReflectiveOperationException e)
         {
            throw new GenerationFailedException("Cannot read ${" + reference + "}", e); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
      throw new GenerationFailedException("Unknown property " + name + " in reference ${" + reference + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   }
}
