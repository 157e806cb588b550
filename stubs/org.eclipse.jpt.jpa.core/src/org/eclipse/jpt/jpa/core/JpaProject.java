/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core;

import org.eclipse.jpt.jpa.core.context.JpaContextRoot;

public interface JpaProject
{
   JpaContextRoot getContextRoot();
}
