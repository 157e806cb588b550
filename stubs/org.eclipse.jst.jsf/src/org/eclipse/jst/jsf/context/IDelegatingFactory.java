/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A factory that asks registered delegates for its answers.
 */
public interface IDelegatingFactory
{
   /**
    * @param delegate adds the delegate to the end of the list
    */
   void addFactoryDelegate(IAdaptable delegate);

   /**
    * @param delegate
    * @return true if the delegate was registered and is now removed
    */
   boolean removeFactoryDelegate(IAdaptable delegate);
}
