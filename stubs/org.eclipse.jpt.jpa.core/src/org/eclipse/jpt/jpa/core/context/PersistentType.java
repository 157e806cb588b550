/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core.context;

public interface PersistentType
{
   /** Fully qualified name of the class. */
   String getName();
}
