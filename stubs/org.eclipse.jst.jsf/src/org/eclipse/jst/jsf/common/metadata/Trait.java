/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.ecore.EObject;

/**
 * A named value of an entity.
 */
public interface Trait extends EObject
{
   String getId();

   EObject getValue();
}
