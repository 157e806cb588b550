/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core.context.persistence;

import org.eclipse.jpt.jpa.core.context.Entity;

public interface PersistenceUnit
{
   String getName();

   Iterable<Entity> getEntities();
}
