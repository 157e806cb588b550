/*
 * Reads the collectionParticipant extension point once, when the class is initialized, into a
 * fixed list with one builder per valid contribution element. getParticipants filters that list
 * for a project through each builder's isEnabledFor and builds a participant for each enabled
 * builder, in registry order. Elements that are invalid or fail to read are logged and left out,
 * so they never reach getParticipants.
 */
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.ICollectionParticipant;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class CollectionParticipantExtensionReader {
	public static final String EXT_PT = "collectionParticipant";
	
    /**
     * Unmodifiable after the static initializer, so changes to the extension registry made after
     * class initialization are not reflected.
     */
    private static final List<CollectionParticipantBuilder> sPARTICIPANTS;
    
    static {
    	List<CollectionParticipantBuilder> participants = new ArrayList<CollectionParticipantBuilder>(5);
        
        Collection<IExtension> extensions = PluginUtil.findExtensions(
                "oracle.eclipse.tools.common.services",
                EXT_PT);
        
        for (IExtension extension : extensions) {
            for (IConfigurationElement collectionParticipantElem : extension.getConfigurationElements()) {
                // A bad element is logged and skipped, and the later elements are still read.
                try {
                	// The contributor's name becomes the builder's plugin ID, so participant and
                	// factory classes are loaded for the contributing plugin.
                	CollectionParticipantBuilder builder = new CollectionParticipantBuilder(collectionParticipantElem.getContributor().getName());
                	IConfigurationElement participantClassElement = PluginUtil.findOptionalElement(collectionParticipantElem, "participant-class");                   

                	IConfigurationElement participantFactoryElement = null;
                    
                    // participant-class wins when both children are present; participant-factory
                    // is consulted only when participant-class is absent.
                    if (participantClassElement == null) {
                    	participantFactoryElement = PluginUtil.findOptionalElement(collectionParticipantElem, "participant-factory");
                    	
                    	if (participantFactoryElement == null) {
                            PluginUtil.reportInvalildElement(extension, collectionParticipantElem);
                        	
                            // Only this element is skipped; the remaining elements of the same
                            // extension are still read.
                            continue;
                    	}
                    	
                		builder.setParticipantFactoryClass(PluginUtil.findRequiredAttribute(participantFactoryElement, "factory-class"));
                    } else {
                    	builder.setParticipantClass(PluginUtil.findRequiredAttribute(participantClassElement, "class-name"));
                    }

                    // compute enablement expression
                    Expression expression = null;
                    IConfigurationElement enablementElement = PluginUtil.findOptionalElement(collectionParticipantElem, "enablement");
                    
                    if (enablementElement != null) {
                        // The enablement child is converted to an expression once here and
                        // evaluated per project by isEnabledFor. A CoreException from the
                        // conversion drops the whole element.
                        expression = ExpressionConverter.getDefault().perform(enablementElement);
                        builder.setEnablementExpression(expression);
                    }
                    
                    IConfigurationElement dependentTechnologiesElement = PluginUtil.findOptionalElement(collectionParticipantElem, "dependent-technologies");
                    
                    if (dependentTechnologiesElement != null) {
                    	// The value attribute carries the comma and pipe separated technology list
                    	// that the builder parses.
                    	builder.setDependentTechnologies(PluginUtil.findRequiredAttribute(dependentTechnologiesElement, "value"));
                    }
                    
                    // Added only after every read for this element succeeded.
                    participants.add(builder);
                }
                catch (CoreException ce) {
                    LoggingService.logException("oracle.eclipse.tools.common.services", ce);
                } catch (PluginUtil.InvalidExtensionException e) {
                	LoggingService.logException("oracle.eclipse.tools.common.services", e);
                }
            }
        }
        
        sPARTICIPANTS = Collections.unmodifiableList(participants);
    }
    
    /**
     * Get collection participants based on collection participant extension registry
     * @param project the project the participants must be enabled for
     * @return set of collection participant implementations
     */
    public static Set<ICollectionParticipant> getParticipants(IProject project) {
        // A linked set keeps registry order and is sized for the case where every builder is
        // enabled.
        Set<ICollectionParticipant> participants = 
        	new LinkedHashSet<ICollectionParticipant>( 
								                sPARTICIPANTS.size( ) );
        
        for (CollectionParticipantBuilder builder : sPARTICIPANTS) {
        	try {
				
				// Enablement is evaluated on each call, so the same builders can give different
				// sets for different projects. build runs on every call for every enabled builder.
				if (builder.isEnabledFor(project)) {
					ICollectionParticipant newParticipant = builder.build();

					// A build that failed has already logged and returned null, so it is left out
					// here.
					if (newParticipant != null) {
						participants.add(newParticipant);
					}
				
				}
			} catch (CoreException e) {
				// A CoreException from evaluating enablement skips only that builder.
				LoggingService.logException("oracle.eclipse.tools.common.services", e);
			}
        }

        return participants;
    }
}
