/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A metadata entity (a tag, an attribute...), with child entities and traits.
 */
public interface Entity extends EObject
{
   EList<Entity> getChildEntities();

   EList<Trait> getTraits();

   String getId();
}
