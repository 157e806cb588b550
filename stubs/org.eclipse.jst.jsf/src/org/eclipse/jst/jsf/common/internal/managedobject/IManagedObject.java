/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.internal.managedobject;

/**
 * An object whose life cycle is run by an ObjectManager.
 */
public interface IManagedObject
{
   /**
    * Release the object's resources; it is not used afterwards.
    */
   void dispose();

   /**
    * Save the object's state.
    */
   void checkpoint();

   /**
    * The object's backing store is gone.
    */
   void destroy();

   /**
    * @return true once dispose has been called
    */
   boolean isDisposed();
}
