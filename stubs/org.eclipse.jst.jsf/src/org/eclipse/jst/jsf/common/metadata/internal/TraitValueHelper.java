/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jst.jsf.common.metadata.Trait;

/**
 * Reads trait values.
 */
public final class TraitValueHelper
{
   private TraitValueHelper()
   {
   }

   /**
    * @param trait
    * @return the "value" feature of the trait's value object as a string, or null
    */
   public static String getValueAsString(final Trait trait)
   {
      final EObject value = trait == null ? null : trait.getValue();
      final EStructuralFeature feature = value == null ? null : value.eClass().getEStructuralFeature("value"); //$NON-NLS-1$
      final Object text = feature == null ? null : value.eGet(feature);
      return text == null ? null : text.toString();
   }
}
