/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.common.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.common.util.classloader;

/**
 * A class loader that asks the bootstrap loader first and then each of its parents in turn for a
 * class. Resources are not looked up in the parents.
 */
public class MultiParentClassLoader extends ClassLoader
{
   private final ClassLoader[] parents;

   public MultiParentClassLoader(ClassLoader[] parents)
   {
      super(null);
      this.parents = parents;
   }

   @Override
   protected Class<?> findClass(String name) throws ClassNotFoundException
   {
      for (ClassLoader parent : parents)
      {
         try
         {
            return parent.loadClass(name);
         }
         catch (ClassNotFoundException e)
         {
            // try the next parent
         }
      }
      throw new ClassNotFoundException(name);
   }
}
