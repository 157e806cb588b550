/*
 * Checks the client technology "tech.test" against the facet "tech.facet" it is mapped to.
 * Installing and uninstalling the facet adds and removes the TechClient extension, which the
 * listener events, the property tester, version checks, the web root resolver and
 * ValidationContext all reflect. Closing the project closes the extension, preferences can switch
 * the technology's discovery participants on and off per workspace and project, and disabling the
 * services stops the queue job. Installation goes through the facet helpers at the end, and
 * property tests go through an expression built in memory.
 */
package oracle.eclipse.tools.common.services.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.Preferences;
import oracle.eclipse.tools.common.services.confvalidation.ValidationContext;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactCategoryManager;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;
import oracle.eclipse.tools.common.services.dependency.model.internal.DiscoveryParticipantExtensionReader;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDiscoveryEvent;
import oracle.eclipse.tools.common.services.tests.dm.DmUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A client's technology ("tech.test", see TechClient and plugin.xml) is discovered from the facet it is mapped
 * to, answers the property tester, app services and validation checks, and is switched by the preferences.
 */
public class TechnologyTest
{
   private static final String TECH = "tech.test";

   @Test
   public void technologyFollowsItsFacet() throws Exception
   {
      final IProject project = TestUtil.createProject("techDiscovery");
      final Project p = project.getAdapter(Project.class);
      // A concurrent list, because the listener appends while the test polls it with waitFor.
      final List<String> events = new CopyOnWriteArrayList<String>();
      // Each entry is the event type, a space and the technology id, matching the strings built
      // for the waits below.
      p.addTechnologiesChangedListener(e -> events.add(e.getType() + " " + e.getTechnology().getId()));
      assertNull(p.getTechnologyExtensionById(TECH));
      assertFalse(testProperty(project, "technologyExtension", TECH));

      final IFacetedProject fp = installFacet(project);
      // waitFor yields the list once the ADDED entry is in it and null until then, so a null
      // result means it never arrived.
      assertNotNull(TestUtil.waitFor(() -> events.contains(ITechnologyDiscoveryEvent.Type.ADDED + " " + TECH) ? events : null));
      assertTrue(p.getTechnologyExtensionById(TECH) instanceof TechClient);
      assertTrue(p.getTechnologyExtensions().contains(p.getTechnologyExtensionById(TECH)));
      assertTrue(testProperty(project, "technologyExtension", TECH));
      // A ":version" suffix narrows the test, so ":1.0" matches the installed facet version and
      // ":2.0" does not.
      assertTrue(testProperty(project, "technologyExtension", TECH + ":1.0"));
      assertFalse(testProperty(project, "technologyExtension", TECH + ":2.0"));

      // Uninstalling version 1.0 must lead to a REMOVED event and to the extension being gone.
      fp.uninstallProjectFacet(facetVersion(), null, null);
      assertNotNull(TestUtil.waitFor(() -> events.contains(ITechnologyDiscoveryEvent.Type.REMOVED + " " + TECH) ? events : null));
      assertNull(p.getTechnologyExtensionById(TECH));
      assertFalse(testProperty(project, "technologyExtension", TECH));
   }

   @Test
   public void closingTheProjectClosesItsTechnologies() throws Exception
   {
      // each change is announced on its own, so the close is not merged with the project's creation
      final IProject project = DmUtil.createProject("techClose");
      final Project p = project.getAdapter(Project.class);
      installFacet(project);
      // Waits until discovery has created the extension after the facet install.
      final TechClient ext = (TechClient) TestUtil.waitFor(() -> p.getTechnologyExtensionById(TECH));
      DmUtil.change(project, monitor -> project.close(null));
      // The closed flag is volatile and set in TechClient.close, so polling it shows that the
      // project's close reached the extension.
      assertNotNull(TestUtil.waitFor(() -> ext.closed ? ext : null));
   }

   @Test
   public void hasTechnologyComparesDottedVersions() throws Exception
   {
      final IProject project = TestUtil.createProject("techVersion");
      installFacet(project);
      final Project p = project.getAdapter(Project.class);
      // With 1.0 installed, a request holds when it is at or below 1.0: "0.9.9" holds while
      // "1.0.1" and "1.10" do not, a null version asks only for presence, and an unknown id fails.
      assertTrue(p.hasTechnology(TECH, "1.0"));
      assertTrue(p.hasTechnology(TECH, "0.9.9"));
      assertTrue(p.hasTechnology(TECH, null));
      assertFalse(p.hasTechnology(TECH, "1.0.1"));
      assertFalse(p.hasTechnology(TECH, "1.10"));
      assertFalse(p.hasTechnology("tech.other", null));
   }

   @Test
   public void webRootComesFromTheTechnologysAppService() throws Exception
   {
      final IProject project = TestUtil.createProject("techWebRoot");
      final IFolder web = project.getFolder("web");
      web.create(true, true, null);
      // Before the facet is installed no technology answers IWebRootResolver, even though the web
      // folder already exists.
      assertNull(IWebRootResolver.Util.getRoot(project));
      installFacet(project);
      // After installation TechClient answers through the AppServices factory and maps "/" to the
      // web folder.
      assertEquals(web, IWebRootResolver.Util.getRoot(project));
   }

   @Test
   public void validationChecksFacetsAndTechnologies() throws Exception
   {
      final IProject plain = TestUtil.createProject("techValidationPlain");
      assertTrue(new ValidationContext(plain).getInstalledFacets().isEmpty());
      // A project without facets has none installed, so any required facet set fails.
      assertFalse(new ValidationContext(plain).areFacetsInstalled(Collections.singleton(facetVersion())));

      final IProject project = TestUtil.createProject("techValidation");
      installFacet(project);
      // The context is built from a file inside the project, and the facet and technology checks
      // below refer to that project.
      final ValidationContext context = new ValidationContext(project.getFile("page.xml"));
      assertTrue(context.areFacetsInstalled(Collections.singleton(facetVersion())));
      // Installed 1.0 meets the minimum 0.5 but not 1.1, and the technology likewise meets 1.0 but
      // not 2.0.
      assertTrue(context.isMinimumFacetInstalled("tech.facet", "0.5"));
      assertFalse(context.isMinimumFacetInstalled("tech.facet", "1.1"));
      assertTrue(context.isMinimumTechExtensionVersion(TECH, "1.0"));
      assertFalse(context.isMinimumTechExtensionVersion(TECH, "2.0"));
   }

   @Test
   public void artifactCategoryPropertyTesterAnswersTheCategoryId() throws Exception
   {
      final Object root = ArtifactCategoryManager.categoryFor(ArtifactCategoryManager.ROOT);
      // The property tester answers true only for the category's own id.
      assertTrue(testProperty(root, "artifactCategoryID", ArtifactCategoryManager.ROOT));
      assertFalse(testProperty(root, "artifactCategoryID", "other"));
   }

   @Test
   public void preferencesSwitchDiscoveryPerTechnologyAndProject() throws Exception
   {
      final Preferences prefs = Activator.getDefault().getPreferences();
      // Both the discovery and collection defaults for tech.test 1.0 must be true, with each key
      // made from the prefix, the id and the version.
      assertTrue(DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID).getBoolean(Preferences.DISCOVERY_PREFERENCE_KEY + TECH + "1.0", false));
      assertTrue(DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID).getBoolean(Preferences.COLLECTION_PREFERENCE_KEY + TECH + "1.0", false));
      final IProject project = TestUtil.createProject("techPreferences");
      installFacet(project);
      // Project preferences are reset in finally so the project-level override set below does not
      // leak.
      final Preferences projectPrefs = prefs.getProjectPreferences(project);
      assertTrue(hasParticipant(project));
      try
      {
         // a technology whose discovery is disabled takes its participants out of discovery
         prefs.setTechnologyExtensionActiveForDiscovery(TECH, "1.0", false);
         // Disabling discovery at workspace level removes TechClient.Participant from the
         // project's participants, and resetting to the default brings it back.
         assertFalse(hasParticipant(project));
         prefs.resetToDefaultTechnologyExtensionActiveForDiscovery(TECH, "1.0");
         assertTrue(hasParticipant(project));

         // the project's own setting counts only while the workspace allows project overrides
         projectPrefs.setTechnologyExtensionActiveForDiscovery(TECH, "1.0", false);
         assertFalse(hasParticipant(project));
         // Once project-specific settings are not allowed, the project's own "false" is ignored
         // and the participant returns.
         prefs.setProjectSpecificSettingAllowed(false);
         assertTrue(hasParticipant(project));
      }
      finally
      {
         prefs.resetToDefaultProjectSpecificSettingAllowed();
         projectPrefs.resetToDefaultTechnologyExtensionActiveForDiscovery(TECH, "1.0");
      }
   }

   @Test
   public void disablingTheServicesStopsTheEventManager() throws Exception
   {
      final Preferences prefs = Activator.getDefault().getPreferences();
      try
      {
         prefs.setDisabled(true);
         // While the services are disabled no queue job can be found.
         assertNull(ActivatorTest.findQueueJob());
      }
      finally
      {
         prefs.setDisabled(false);
      }
      // Re-enabling starts the event manager again, and waitFor polls until its queue job shows
      // up.
      assertNotNull(TestUtil.waitFor(() -> ActivatorTest.findQueueJob()));
   }

   private static IProjectFacetVersion facetVersion()
   {
      // Version 1.0 of "tech.facet" is the version every test installs and checks against.
      return ProjectFacetsManager.getProjectFacet("tech.facet").getVersion("1.0");
   }

   private static IFacetedProject installFacet(IProject project) throws Exception
   {
      // Creates the faceted project if needed, then installs facet version 1.0 without
      // configuration.
      final IFacetedProject fp = ProjectFacetsManager.create(project, true, null);
      fp.installProjectFacet(facetVersion(), null, null);
      return fp;
   }

   private static boolean hasParticipant(IProject project)
   {
      // Returns true as soon as any participant the reader gives for the project is a
      // TechClient.Participant; an empty list yields false.
      for (IDiscoveryParticipant participant : DiscoveryParticipantExtensionReader.getParticipants(project))
      {
         if (participant instanceof TechClient.Participant)
         {
            return true;
         }
      }
      return false;
   }

   /** Evaluates the enablement expression {@code <test property="...services.<property>" value="<value>"/>}. */
   private static boolean testProperty(Object receiver, String property, String value) throws Exception
   {
      // Builds a standalone <test> element, so no plugin.xml expression is needed.
      final Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
      // The property name is prefixed with the plug-in id plus a dot, e.g. "technologyExtension"
      // becomes the tester's namespaced property.
      test.setAttribute("property", Activator.PLUGIN_ID + "." + property);
      test.setAttribute("value", value);
      final EvaluationContext context = new EvaluationContext(null, receiver);
      // Plug-in activation is allowed so the tester's bundle can load; only EvaluationResult.TRUE
      // counts, so FALSE and NOT_LOADED both give false.
      context.setAllowPluginActivation(true);
      return ExpressionConverter.getDefault().perform(test).evaluate(context) == EvaluationResult.TRUE;
   }
}
