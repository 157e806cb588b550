/*
 * Holds one collection participant registration, decides per project whether it applies, and
 * creates the participant object. The reader fills it through chained setters that accept a
 * participant class or a factory class but not both. isEnabledFor checks the optional enablement
 * expression, the project's active technology extensions and its collection preferences. build
 * loads the class through the contributing plugin and returns null after logging when loading or
 * the factory call fails.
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
import oracle.eclipse.tools.common.services.dependency.artifact.collection.ICollectionParticipant;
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

public class CollectionParticipantBuilder {
	/**
	 * At most one of this field and participantFactoryClassName is ever non-null, and build needs
	 * one of them to be set.
	 */
	private String participantClassName = null;
	private String participantFactoryClassName = null;
	/**
	 * Comma-separated groups set by setDependentTechnologies; null means there is no technology
	 * condition.
	 */
	private List<String> dependentTechnologies = null;
	private Expression expression = null;
	/**
	 * Plugin ID passed to PluginUtil whenever the participant class or the factory class is
	 * loaded.
	 */
	private final String pluginID;
	
	public CollectionParticipantBuilder(String pluginID) {
		this.pluginID = pluginID;
	}
	public ICollectionParticipant build() {
		// Reached only when neither setter was called, because each setter refuses to run once the
		// other field is set.
		if (participantClassName == null && participantFactoryClassName == null) {
			throw new IllegalStateException("Exactly one of participant-class or participant-factory is allowed");
		}
		
		ICollectionParticipant cp = null;
		
		// The direct class is instantiated through PluginUtil; a null result is logged and
		// returned as null.
		if (participantClassName != null) {
			cp = PluginUtil.instantiate(pluginID, participantClassName, ICollectionParticipant.class);
			
			if (cp == null) {
				LoggingService.logError("oracle.eclipse.tools.common.services", "Unable to instantiate " + participantClassName + " for plugin " + pluginID);
			}
		} else {
			Class<?> participantFactoryClass = PluginUtil.loadClass(pluginID, participantFactoryClassName);
			
			if (participantFactoryClass != null) {
				try {
	                // getMethod finds only a public getParticipant with no parameters, and it is
	                // invoked with a null receiver, so it has to be static.
	                Method getParticipantMethod = participantFactoryClass.getMethod("getParticipant", (Class[]) null);
	                Object participant = getParticipantMethod.invoke(null, (Object[])null);
	                
	                // A null or wrongly typed return value is logged and leaves cp null.
	                if (participant instanceof ICollectionParticipant) {
	                	cp = (ICollectionParticipant)participant;
	                } else {
	                	LoggingService.logError("oracle.eclipse.tools.common.services", participantFactoryClassName + "#getParticipant() did not return an instance of ICollectionParticipant");
	                }
                } catch (NoSuchMethodException e) {
                	// Reflection failures are logged, and build then returns null instead of
                	// throwing.
                	LoggingService.logException("oracle.eclipse.tools.common.services", e);
                } catch (IllegalAccessException e) {
                	LoggingService.logException("oracle.eclipse.tools.common.services", e);
                } catch (InvocationTargetException e) {
                	LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
			}
		}
		
		return cp;
	}
	
	/**
	 * Throws if a factory class is already set; calling this setter a second time just replaces
	 * the class name.
	 */
	public CollectionParticipantBuilder setParticipantClass(final String participantClassName) {
		if (this.participantFactoryClassName != null) {
			throw new IllegalStateException("Exactly one of participant-class or participant-factory is allowed");
		}
		
		this.participantClassName = participantClassName;
		return this;
	}
	
	public CollectionParticipantBuilder setParticipantFactoryClass(final String participantFactoryClassName) {
		if (this.participantClassName != null) {
			throw new IllegalStateException("Exactly one of participant-class or participant-factory is allowed");
		}
		
		this.participantFactoryClassName = participantFactoryClassName;
		return this;
	}
	
	public CollectionParticipantBuilder setEnablementExpression(final Expression expression) {
		this.expression = expression;
		return this;
	}
	
	public CollectionParticipantBuilder setDependentTechnologies(final String technologies) {
		// For example "a:1.0|b,c" yields the groups "a:1.0|b" and "c". isEnabledFor checks each
		// group as a whole.
		dependentTechnologies = StringUtil.split(technologies, ',');
		return this;
	}
	
	/**
	 * Returns true only if every condition that is present holds: the expression evaluates to
	 * TRUE, the project adapts to Project, and each technology group has a satisfied alternative.
	 * With no expression and no groups, any project that adapts to Project is enabled.
	 */
	public boolean isEnabledFor(IProject project) throws CoreException {
		boolean isEnabled = true;
		
		if (expression != null) {
			// The project is the context's default variable, and plugin activation is allowed so
			// the expression can be fully evaluated. Any result other than TRUE, including
			// NOT_LOADED, disables the participant.
			EvaluationContext evalContext = new EvaluationContext(null, project);
			evalContext.setAllowPluginActivation(true);
			isEnabled = EvaluationResult.TRUE == expression.evaluate(evalContext);
		}
		
		if (!isEnabled) {
			return false;
		}
		
		// A project without the Project adapter has no technology information, so the participant
		// is disabled for it.
		Project prj = project.getAdapter(Project.class);
		
		if (prj == null) {
			return false;
		}
		
		Set<ITechnologyExtension> activeExtensions = prj.getTechnologyExtensions();
		
		// Maps each active extension ID to all of its active versions. Extension x at 1.0 and at
		// 2.0 gives one entry, x -> {1.0, 2.0}.
		Map<String, Set<String>> techMap = new HashMap<String, Set<String>>(activeExtensions.size(), 1.0f);
		
		for (ITechnologyExtension ite : activeExtensions) {
			Set<String> versionSet = techMap.get(ite.getId());

			if (versionSet == null) {
				versionSet = new HashSet<String>();
				techMap.put(ite.getId(), versionSet);
			}
			versionSet.add(ite.getVersion());
		}
		
	    if (dependentTechnologies != null) {
	    	// Preferences are read only when there are groups to check. A stopped plugin disables
	    	// the participant instead of causing a failure.
	    	Activator plugin = Activator.getDefault();

	    	if (plugin == null) {
				LoggingService.logWarning("oracle.eclipse.tools.common.services", "Plugin is shut down, resource change will not be processed");
	    		return false;
	    	}

	    	Preferences prefs = plugin.getPreferences().getProjectPreferences(project);

	    	// Groups are ANDed, and the alternatives within a group, split on '|', are ORed. For
	    	// "a:1.0|b", a project with a at 2.0 and b at 3.0 passes through b if b's collection
	    	// preference is on, because a:1.0 needs version 1.0 to be active.
	    	for (String dependentTechStr : dependentTechnologies) {
	    		List<String> techStrs = StringUtil.split(dependentTechStr, '|');
	    		boolean isTechStrEnabled = false;
	    		
	    		for (String technology : techStrs) {
	    			technology = technology.trim();
					// Without a colon, any active version of the technology will do. With one, the
					// text after the first colon must exactly equal an active version.
					int colonIndex = technology.indexOf(':');
					String tech = null;
					String version = null;

					if (colonIndex != -1) {
						tech = technology.substring(0, colonIndex);
						version = technology.substring(colonIndex + 1);
					} else {
						tech = technology;
					}

					Set<String> activeVersions = techMap.get(tech);

					// A technology that is not active in the project cannot satisfy this
					// alternative, so the next alternative is tried.
					if (activeVersions == null) {
						continue;
					}

					if (version == null) {
						boolean hasAnyEnabledVersion = false;

						// Satisfied if the project's preferences allow collection for at least one
						// of the active versions.
						for (String activeVersion : activeVersions) {
							if (prefs.isTechnologyExtensionActiveForCollection(tech, activeVersion)) {
								hasAnyEnabledVersion = true;
								break;
							}
						}

						isTechStrEnabled = hasAnyEnabledVersion;
					} else if(activeVersions.contains(version)) {
						isTechStrEnabled = prefs.isTechnologyExtensionActiveForCollection(tech, version);
					}
					
					if (isTechStrEnabled) {
						break;
					}
				}
				
				// A single unsatisfied group makes the result false, and the remaining groups are
				// skipped.
				isEnabled &= isTechStrEnabled;
				
				if (!isEnabled) {
					break;
				}
			}
		}
		
		return isEnabled;
	}
}
