/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core.context;

import org.eclipse.jpt.jpa.core.context.persistence.PersistenceXml;

public interface JpaContextRoot
{
   /** The project's persistence.xml, or null when it has none. */
   PersistenceXml getPersistenceXml();
}
