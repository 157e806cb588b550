/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core.context.persistence;

public interface PersistenceXml
{
   /** The <persistence> root element, or null when the file has none or cannot be read. */
   Persistence getRoot();
}
