/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.internal.managedobject;

/**
 * Hands out managed objects by key.
 *
 * @param <T> the managed object type
 * @param <KEYTYPE> the key type
 */
public abstract class ObjectManager<T extends IManagedObject, KEYTYPE>
{
   /**
    * @param key
    * @return the managed object for the key
    * @throws ManagedObjectException if the object cannot be made
    */
   public abstract T getInstance(KEYTYPE key) throws ManagedObjectException;

   /**
    * A managed object could not be made.
    */
   public static class ManagedObjectException extends Exception
   {
      private static final long serialVersionUID = 1L;

      /**
       * @param cause
       */
      public ManagedObjectException(final Throwable cause)
      {
         super(cause);
      }
   }
}
