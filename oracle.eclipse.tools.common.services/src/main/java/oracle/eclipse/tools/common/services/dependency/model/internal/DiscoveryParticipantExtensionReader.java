/*
 * Reads every discoveryParticipant extension once, when the class is first loaded, into an
 * unmodifiable list of builders. On request it creates the participants that apply to a given
 * project, ordered by priority. Each configuration element yields one builder, carrying its
 * contributing plugin, priority, participant class or factory, enablement expression and dependent
 * technologies; malformed elements are logged and left out. getParticipants keeps only the
 * builders whose isEnabledFor passes, builds a participant from each, and sorts them by ascending
 * priority, then by class name.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class DiscoveryParticipantExtensionReader {
	public static final String EXT_PT = "discoveryParticipant";
	
	/**
	 * Filled once in the static initializer and shared by every call to getParticipants.
	 */
	private final static List<DiscoveryParticipantBuilder> sPARTICIPANTS;
	
	static {
		List<DiscoveryParticipantBuilder> participants = new ArrayList<DiscoveryParticipantBuilder>(5);
		Collection<IExtension> extensions  = PluginUtil.findExtensions ("oracle.eclipse.tools.common.services", EXT_PT);
		for (IExtension extension : extensions) {
			for (IConfigurationElement discoveryParticipantElem : extension.getConfigurationElements()) {
				// A bad element is logged and skipped, and the later elements are still read.
				try {
					// The contributor's name becomes the plugin id, so the participant class is
					// loaded from the plugin that declared it.
					DiscoveryParticipantBuilder builder = new DiscoveryParticipantBuilder (discoveryParticipantElem.getContributor().getName());
					//Read priority
					String priorityStr = PluginUtil.findOptionalAttribute (discoveryParticipantElem, "priority");
					// A missing priority leaves the builder's default; an unparsable one is logged
					// and also leaves the default, without dropping the element.
					if (priorityStr != null) {
						try {
							int priority = Integer.parseInt (priorityStr);
							builder.setPriority(priority);
						} catch (NumberFormatException nfe) {
							LoggingService.logException ("oracle.eclipse.tools.common.services", nfe);
						}
					}
					
					//Read participant-class or participant-factory
					IConfigurationElement participantClassElement       = PluginUtil.findOptionalElement (discoveryParticipantElem, "participant-class");
					IConfigurationElement participantFactoryElement     = null;
					// participant-class wins when present, and participant-factory is then not
					// read at all, so the builder never receives both.
					if (participantClassElement == null) {
						participantFactoryElement = PluginUtil.findOptionalElement (discoveryParticipantElem, "participant-factory");
						if (participantFactoryElement == null) {
							PluginUtil.reportInvalildElement (extension, discoveryParticipantElem);
							// Only this element is skipped; the later elements of the same
							// extension are still read.
							continue;
						} else {
							builder.setParticipantFactoryClass (PluginUtil.findRequiredAttribute (participantFactoryElement, "factory-class"));
						}
					} else {
						builder.setParticipantClass (PluginUtil.findRequiredAttribute (participantClassElement, "class-name"));
					}

					//Read enablement element
					IConfigurationElement enablementElement = PluginUtil.findOptionalElement (discoveryParticipantElem, "enablement");
					Expression expression                   = null;
					if (enablementElement != null) {
						// Converting the enablement element may throw CoreException, which drops
						// this whole element.
						expression = ExpressionConverter.getDefault().perform (enablementElement);
						builder.setEnablementExpression (expression);
					}

					//Read dependent-technologies element
					IConfigurationElement dependentTechnologiesElement = PluginUtil.findOptionalElement (discoveryParticipantElem, "dependent-technologies");
					if (dependentTechnologiesElement != null) {
						builder.setDependentTechnologies (PluginUtil.findRequiredAttribute (dependentTechnologiesElement, "value"));
					}					
					
					// Reached only when every required attribute was found.
					participants.add (builder);
				} catch (CoreException ce) {
					LoggingService.logException ("oracle.eclipse.tools.common.services", ce);
				} catch (PluginUtil.InvalidExtensionException e) {
					LoggingService.logException ("oracle.eclipse.tools.common.services", e);
				}
			}
		}
		sPARTICIPANTS = Collections.unmodifiableList (participants);
	}
	
	
	/**
	 * Orders by ascending priority, then by participant class name, so participants of equal
	 * priority come out in a fixed order whatever the extension order. Equal priority and class
	 * compare as 0, and because Collections.sort is stable they keep their insertion order.
	 */
	private static class MyComparator implements Comparator<DiscoveryParticipantWrapper> {
		@Override
		public int compare(DiscoveryParticipantWrapper o1, DiscoveryParticipantWrapper o2) {
			if (o1.priority < o2.priority) {
				return -1;
			} else if (o1.priority == o2.priority) {
				return o1.participant.getClass().getName().compareTo (o2.participant.getClass().getName());
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Calls build for each enabled builder, so every call returns new participant instances unless
	 * a factory hands back a shared one. A builder whose check throws CoreException is logged and
	 * skipped, and a null build result is left out.
	 */
	public static Set <IDiscoveryParticipant> getParticipants (IProject project)
    {
        // Wrappers match by participant instance, so the same instance returned twice with the
        // same priority is kept only once.
        Set<DiscoveryParticipantWrapper> participantWrappers = new LinkedHashSet<DiscoveryParticipantWrapper>(sPARTICIPANTS.size());
        for (DiscoveryParticipantBuilder builder : sPARTICIPANTS) {
            try {
                if (builder.isEnabledFor (project)) {
                    IDiscoveryParticipant dp = builder.build();
                    if (dp != null) {
                        int priority = builder.getPriority();
                        participantWrappers.add (new DiscoveryParticipantWrapper (priority, dp));
                    }
                }
            } catch (CoreException e) {
                LoggingService.logException ("oracle.eclipse.tools.common.services", e);
            }
        }
        
        //Sort to a list, based on priority
        List<DiscoveryParticipantWrapper> listWrappers = new ArrayList <DiscoveryParticipantWrapper> ();
        listWrappers.addAll(participantWrappers);
        Collections.sort (listWrappers, new MyComparator());
        
        //Convert to a Set of IDiscoveryParticipant again
        Set<IDiscoveryParticipant> participants = new LinkedHashSet<IDiscoveryParticipant> ();
        // The LinkedHashSet keeps the sorted order for callers, while participants equal under
        // their own equals collapse to the first one.
        for (DiscoveryParticipantWrapper wrapper : listWrappers) {
        	participants.add(wrapper.participant);
        }
        
        return participants;
    }
	
	/**
	 * Pairs a participant with its builder's priority for sorting; equality is by participant
	 * identity, while the hash combines class name and priority.
	 */
	private static class DiscoveryParticipantWrapper {
		int priority;
		IDiscoveryParticipant participant;
		
		DiscoveryParticipantWrapper (int priority, IDiscoveryParticipant participant) {
			this.priority = priority;
			this.participant = participant;
		}

		@Override
		public boolean equals (Object other) {
			if (other instanceof DiscoveryParticipantWrapper) {
				if (this.participant == ((DiscoveryParticipantWrapper)other).participant) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return participant.getClass().getName().hashCode() * 31 + priority;
		}
	}
}
