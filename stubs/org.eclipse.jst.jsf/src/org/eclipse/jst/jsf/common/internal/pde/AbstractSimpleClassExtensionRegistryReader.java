/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.internal.pde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the classes contributed to an extension point: one instance per configuration element
 * with the given name, made from the given attribute.
 *
 * @param <T> the type of the contributed instances
 */
public abstract class AbstractSimpleClassExtensionRegistryReader<T>
{
   /**
    * Keeps the instances in registry order.
    */
   public static final Comparator<Object> NO_SORT = new Comparator<Object>()
   {
      public int compare(final Object o1, final Object o2)
      {
         return 0;
      }
   };

   private final String _extPtId;
   private final String _configElementName;
   private final String _attributeName;
   private final Comparator<? super T> _listComparator;
   private List<T> _extensions;

   /**
    * @param extPtNamespace
    * @param extPtId
    * @param configElementName
    * @param attributeName
    * @param listComparator the order of the instances, or NO_SORT
    */
   protected AbstractSimpleClassExtensionRegistryReader(final String extPtNamespace, final String extPtId,
      final String configElementName, final String attributeName, final Comparator<? super T> listComparator)
   {
      _extPtId = extPtNamespace + "." + extPtId; //$NON-NLS-1$
      _configElementName = configElementName;
      _attributeName = attributeName;
      _listComparator = listComparator;
   }

   /**
    * @return the contributed instances, read on the first call
    */
   @SuppressWarnings("unchecked")
   public final synchronized List<T> getExtensions()
   {
      if (_extensions == null)
      {
         final List<T> extensions = new ArrayList<T>();
         for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(_extPtId))
         {
            if (_configElementName.equals(element.getName()))
            {
               try
               {
                  extensions.add((T) element.createExecutableExtension(_attributeName));
               }
               catch (final CoreException e)
               {
                  handleLoadFailure(e);
               }
            }
         }
         if (_listComparator != NO_SORT)
         {
            Collections.sort(extensions, _listComparator);
         }
         _extensions = Collections.unmodifiableList(extensions);
      }
      return _extensions;
   }

   /**
    * @param ce an instance could not be made; it is left out
    */
   protected abstract void handleLoadFailure(CoreException ce);
}
