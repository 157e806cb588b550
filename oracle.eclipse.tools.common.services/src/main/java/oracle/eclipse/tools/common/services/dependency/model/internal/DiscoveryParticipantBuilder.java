/*
 * Turns one declared discovery participant into a check of whether it applies to a project and a
 * way to create it. The reader calls the setters while parsing the declaration, and each setter
 * returns the builder so calls can be chained. isEnabledFor tests the enablement expression, then
 * the required technologies, against the project. build then creates the participant, either
 * directly from a class name or through a static factory method. Any creation failure is logged
 * and yields null instead of an exception.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.Preferences;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;
import oracle.eclipse.tools.common.services.util.StringUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class DiscoveryParticipantBuilder {
	/**
	 * At most one of this and participantFactoryClassName is non-null, because each setter throws
	 * once the other has been set.
	 */
	private String participantClassName = null;
	private String participantFactoryClassName = null;
	private List<String> dependentTechnologies = null;
	private Expression expression = null;
	/**
	 * Plugin whose classes are loaded to find the participant or factory class.
	 */
	private final String pluginID;
	/**
	 * Applies when the declaration gives no usable priority; the reader sorts participants by
	 * ascending priority, so lower values come first.
	 */
	private int priority = 1005;
	
	public DiscoveryParticipantBuilder (String pluginID) {
		this.pluginID = pluginID;
	}
	
	public IDiscoveryParticipant build() {
		// Fires only when neither name was given, since the setters already prevent both from
		// being set.
		if (participantClassName == null && participantFactoryClassName == null) {
			throw new IllegalStateException ("Exactly one of participant-class or participant-factory is allowed"); //$NON-NLS-1$
		}

		// Stays null if instantiation, class loading or the factory call fails, and that null is
		// returned, so callers must check for it.
		IDiscoveryParticipant dp = null;
		if (participantClassName != null) {
			dp = PluginUtil.instantiate (pluginID, participantClassName, IDiscoveryParticipant.class);
			if (dp == null) {
				LoggingService.logError ("oracle.eclipse.tools.common.services", new StringBuilder ("Unable to instantiate ").append (participantClassName).append (" for plugin ").append (pluginID).toString());		
			}
		} else {
			Class participantFactoryClass = PluginUtil.loadClass (pluginID, participantFactoryClassName);
			if (participantFactoryClass != null) {
				try {
					// The factory must expose a public getParticipant method with no parameters;
					// no instance is passed to invoke, so the method is expected to be static.
					Method getParticipantMethod = participantFactoryClass.getMethod ("getParticipant", new Class[0]);
					Object participant = getParticipantMethod.invoke (null, new Object[0]);
					// A null result or one of another type is logged, and the builder then returns
					// null.
					if (participant instanceof IDiscoveryParticipant) {
						dp = (IDiscoveryParticipant)participant;
					} else {
						LoggingService.logError ("oracle.eclipse.tools.common.services", new StringBuilder (participantFactoryClassName).append ("#getParticipant() did not return an instance of IDiscoveryParticipant").toString());
					}
				} catch (NoSuchMethodException e) {
					LoggingService.logException ("oracle.eclipse.tools.common.services", e);
				} catch (IllegalAccessException e) {
					LoggingService.logException ("oracle.eclipse.tools.common.services", e);
				} catch (InvocationTargetException e) {
					LoggingService.logException ("oracle.eclipse.tools.common.services", e);
				}
			}
		}
		return dp;
	}
	
	public DiscoveryParticipantBuilder setParticipantClass (String participantClassName) {
		if (participantFactoryClassName != null) {
			throw new IllegalStateException ("Exactly one of participant-class or participant-factory is allowed"); //$NON-NLS-1$
		}
		this.participantClassName = participantClassName;
		return this;
	}

	public DiscoveryParticipantBuilder setParticipantFactoryClass (String participantFactoryClassName) {
		if (participantClassName != null) {
			throw new IllegalStateException ("Exactly one of participant-class or participant-factory is allowed"); //$NON-NLS-1$
		}
		this.participantFactoryClassName = participantFactoryClassName;
		return this;
	}

	public DiscoveryParticipantBuilder setEnablementExpression (Expression expression) {
		this.expression = expression;
		return this;
	}

	public DiscoveryParticipantBuilder setDependentTechnologies (String technologies) {
		// Stores one entry per comma-separated item, each either a technology id or id:version;
		// calling this again replaces the earlier list.
		this.dependentTechnologies = StringUtil.split (technologies, ',');
		return this;
	}
	
	public DiscoveryParticipantBuilder setPriority (int priority) {
		this.priority = priority;
		return this;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Returns true only when three checks pass: the expression, if present, evaluates to TRUE with
	 * the project as default variable; the project adapts to Project; and every dependent
	 * technology is present in the project and enabled for discovery in its preferences.
	 */
	public boolean isEnabledFor (IProject project) throws CoreException {
		boolean isEnabled = true;
		if (expression != null) {
			EvaluationContext evalContext = new EvaluationContext (null, project);
			// Lets the evaluation activate the plugins that contribute its property testers; any
			// result other than TRUE, including NOT_LOADED, disables the participant.
			evalContext.setAllowPluginActivation (true);
			isEnabled = EvaluationResult.TRUE == expression.evaluate (evalContext);
		}

		if (!isEnabled) {
			return false;
		}
		

		// A project that cannot be adapted is never enabled, even when no technologies are
		// required.
		Project prj = project.getAdapter (Project.class);
		if (prj == null) {
			return false;
		}
		Set<ITechnologyExtension> activeExtensions = prj.getTechnologyExtensions();
		//First group the extensions by id
		Map<String,Set<String>> techMap = new HashMap<String, Set<String>> (activeExtensions.size(), 1.0f);
		for (ITechnologyExtension ite : activeExtensions) {
			Set<String> versionSet = techMap.get(ite.getId());
			if (versionSet == null) {
				versionSet = new HashSet<String> ();
				techMap.put (ite.getId(), versionSet);
			}
			
			versionSet.add (ite.getVersion());
		}
		

		if(dependentTechnologies != null) {
			Activator plugin = Activator.getDefault();
			if (plugin == null) {
				return false; // Not much we can do without the plugin
			}
			Preferences prefs = plugin.getPreferences().getProjectPreferences(project);
			for (String technology : dependentTechnologies) {
				// Splits at the first colon: "web:3.0" gives tech web and version 3.0, while "ejb"
				// leaves version null, which means any active version will do.
				int colonIndex = technology.indexOf (':');
				String tech = null;
				String version = null;
				if (colonIndex != -1) {
					tech = technology.substring (0, colonIndex);
					version = technology.substring(colonIndex+1);
				} else {
					tech = technology;
				}
				//Look for the technology in techMap
				Set<String> activeVersions = techMap.get (tech);
				// A required technology that is missing from the project disables the participant
				// at once.
				if (activeVersions == null) {
					isEnabled = false;
					break;
				}
				
				if (version == null) {
					//Just tech is defined in the dependent tech. Then activeVersions cannot be null.
					//We just want to know if any active version is enabled for discovery
					boolean hasAnyEnabledVersion = false;
					for (String activeVersion : activeVersions) {
						if (prefs.isTechnologyExtensionActiveForDiscovery(tech, activeVersion)) {
							hasAnyEnabledVersion = true;
							break;
						}
					}
					// Disabled unless at least one active version of the technology is enabled for
					// discovery in the project's preferences.
					isEnabled &= hasAnyEnabledVersion;
				} else {
					//Both ID and version are specified
					if (activeVersions.contains(version)) {
						//Tech seen in the project. Make sure it is active for discovery
						isEnabled &= prefs.isTechnologyExtensionActiveForDiscovery(tech, version);
					} else {
						//Could not find the tech
						isEnabled = false;
					}
				}
				
				//Don't bother going ahead when we hit an enablement=false situation
				if (!isEnabled) {
					break;
				}
			}//for (String technology : dependentTechnologies)
		}//if(dependentTechnologies != null) 
		
		
		// Also true when no dependent technologies were declared and the expression and adapter
		// checks passed.
		return isEnabled;
	}
}
