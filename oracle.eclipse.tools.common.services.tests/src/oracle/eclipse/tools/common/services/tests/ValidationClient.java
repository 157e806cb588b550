/*
 * Supplies configuration validation delegates and the problem factories behind their messages.
 * isEnabled first records each resource it is asked about in the shared ASKED set, then accepts a
 * file only when project name, extension and the tech.test version check against minimumVersion
 * all pass. validate emits one catalogued message per id from problemIds, each looked up in the
 * catalogue under SOURCE. Newer overrides both hooks to require 2.0 and to report "newer", and
 * each factory registers the ids its delegate reports, so the catalogue lookups find them.
 */
package oracle.eclipse.tools.common.services.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.catalogue.message.CataloguedMessage;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogueIndex;
import oracle.eclipse.tools.common.services.confvalidation.AbstractConfigValidationDelegate;
import oracle.eclipse.tools.common.services.confvalidation.AbstractProblemFactory;
import oracle.eclipse.tools.common.services.confvalidation.ValidationContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The test bundle's configuration validation delegates and their problems, as a client contributes them to
 * validationDelegate (see plugin.xml). They validate "*.valcfg" files of projects named "val*" whose
 * technology "tech.test" meets their minimum version.
 */
public class ValidationClient extends AbstractConfigValidationDelegate
{
   /**
    * The catalogue source under which problem registers every id and validate looks it up; both
    * must use the same value.
    */
   static final String SOURCE = "val.test";

   /** The files whose delegates were asked whether they apply. */
   static final Set<IResource> ASKED = ConcurrentHashMap.newKeySet();

   public boolean isEnabled(ValidationContext context)
   {
      // Recorded before any check, so files that are then rejected still appear in ASKED.
      ASKED.add(context.getResource());
      return context.getResource().getProject().getName().startsWith("val")
         && "valcfg".equals(context.getResource().getFileExtension())
         && context.isMinimumTechExtensionVersion("tech.test", minimumVersion());
   }

   public List<CataloguedMessage> validate(ValidationContext context)
   {
      final List<CataloguedMessage> messages = new ArrayList<CataloguedMessage>();
      for (String id : problemIds())
      {
         // Each message pairs the resource with the catalogue index for SOURCE and the id, so
         // every id must be registered by a problem factory.
         messages.add(new CataloguedMessage(null, id, context.getResource(), getCatalogue().getIndex(SOURCE, id)));
      }
      return messages;
   }

   /**
    * Package-private hook with its partner problemIds, so Newer can raise the version and change
    * the reported ids.
    */
   String minimumVersion()
   {
      return "1.0";
   }

   List<String> problemIds()
   {
      return Arrays.asList("error", "warning");
   }

   public static class Problems extends AbstractProblemFactory
   {
      public Collection<? extends ProblemCatalogueIndex> createProblems()
      {
         // The ids error and warning match the base delegate's problemIds.
         return Arrays.asList(problem("error", IStatus.ERROR, "Value is wrong"),
            problem("warning", IStatus.WARNING, "Value is odd"));
      }
   }

   /** Needs tech.test 2.0, which no project has. */
   public static class Newer extends ValidationClient
   {
      String minimumVersion()
      {
         return "2.0";
      }

      List<String> problemIds()
      {
         return Collections.singletonList("newer");
      }
   }

   public static class NewerProblems extends AbstractProblemFactory
   {
      public Collection<? extends ProblemCatalogueIndex> createProblems()
      {
         // Registers the newer id that Newer's validate reports.
         return Collections.singleton(problem("newer", IStatus.INFO, "Needs the newer technology"));
      }
   }

   /**
    * Wraps a status with the given severity and message, naming the test bundle as its plugin,
    * under SOURCE and the given id.
    */
   static ProblemCatalogueIndex problem(String id, int severity, String message)
   {
      return new ProblemCatalogueIndex(SOURCE, id, new Status(severity, "oracle.eclipse.tools.common.services.tests", message));
   }
}
