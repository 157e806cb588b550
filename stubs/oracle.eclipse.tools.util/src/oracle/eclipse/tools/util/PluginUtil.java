/* Stand-in for the maker's utility plug-in (oracle.eclipse.tools.util), written for this project's build: only the members the project calls. */
package oracle.eclipse.tools.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helpers for reading extensions and for loading and creating the classes they name. Problems are
 * written to this plug-in's log.
 */
public final class PluginUtil
{
   /**
    * Thrown when an extension lacks a required attribute or element; the problem has already been
    * logged.
    */
   public static class InvalidExtensionException extends Exception
   {
      private static final long serialVersionUID = 1L;

      public InvalidExtensionException()
      {
      }
   }

   private PluginUtil()
   {
   }

   /**
    * The extensions of the extension point pluginId.extPointSimpleId; empty when that point is not
    * declared.
    */
   public static Collection<IExtension> findExtensions(String pluginId, String extPointSimpleId)
   {
      IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pluginId, extPointSimpleId);
      if (point == null)
      {
         return Collections.emptyList();
      }
      return Arrays.asList(point.getExtensions());
   }

   public static String findRequiredAttribute(IConfigurationElement element, String name)
         throws InvalidExtensionException
   {
      String value = element.getAttribute(name);
      if (value == null)
      {
         log().error(describe(element) + " is missing attribute \"" + name + "\""); //$NON-NLS-1$ //$NON-NLS-2$
         throw new InvalidExtensionException();
      }
      return value;
   }

   public static String findOptionalAttribute(IConfigurationElement element, String name)
   {
      return element.getAttribute(name);
   }

   public static IConfigurationElement findRequiredElement(IConfigurationElement element, String name)
         throws InvalidExtensionException
   {
      IConfigurationElement child = findOptionalElement(element, name);
      if (child == null)
      {
         reportMissingElement(element, name);
         throw new InvalidExtensionException();
      }
      return child;
   }

   /**
    * The first child element with the given name, or null.
    */
   public static IConfigurationElement findOptionalElement(IConfigurationElement element, String name)
   {
      IConfigurationElement[] children = element.getChildren(name);
      return children.length == 0 ? null : children[0];
   }

   public static void reportMissingElement(IConfigurationElement element, String name)
   {
      log().error(describe(element) + " is missing element <" + name + ">"); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public static void reportInvalildElement(IExtension extension, IConfigurationElement element)
   {
      log().error(describe(element) + " in extension " + extension.getUniqueIdentifier() + " is not valid"); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * Loads the class through the given bundle; null (and logged) when it cannot be loaded.
    */
   public static Class<?> loadClass(String bundleId, String className)
   {
      Bundle bundle = Platform.getBundle(bundleId);
      if (bundle == null)
      {
         log().error("Cannot load class " + className + ": bundle " + bundleId + " not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         return null;
      }
      try
      {
         return bundle.loadClass(className);
      }
      catch (ClassNotFoundException | LinkageError e)
      {
         log().error("Cannot load class " + className + " from bundle " + bundleId, e); //$NON-NLS-1$ //$NON-NLS-2$
         return null;
      }
   }

   /**
    * Loads the class through the given bundle; null (and logged) when it cannot be loaded or is not
    * a subtype of type.
    */
   @SuppressWarnings("unchecked")
   public static <T> Class<T> loadClass(String bundleId, String className, Class<T> type)
   {
      Class<?> cl = loadClass(bundleId, className);
      if (cl != null && !type.isAssignableFrom(cl))
      {
         log().error("Class " + className + " from bundle " + bundleId + " is not a " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         return null;
      }
      return (Class<T>) cl;
   }

   public static Object instantiate(String bundleId, String className)
   {
      return instantiate(bundleId, className, Object.class);
   }

   /**
    * Creates an instance with the no-argument constructor; null (and logged) on any failure.
    */
   public static <T> T instantiate(String bundleId, String className, Class<T> type)
   {
      Class<T> cl = loadClass(bundleId, className, type);
      if (cl == null)
      {
         return null;
      }
      try
      {
         return cl.getDeclaredConstructor().newInstance();
      }
      catch (Exception | LinkageError e)
      {
         log().error("Cannot instantiate class " + className + " from bundle " + bundleId, e); //$NON-NLS-1$ //$NON-NLS-2$
         return null;
      }
   }

   private static String describe(IConfigurationElement element)
   {
      return "Element <" + element.getName() + "> of extension point " //$NON-NLS-1$ //$NON-NLS-2$
            + element.getDeclaringExtension().getExtensionPointUniqueIdentifier() + " contributed by " //$NON-NLS-1$
            + element.getContributor().getName();
   }

   private static ILog log()
   {
      return Platform.getLog(PluginUtil.class);
   }
}
