/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.internal.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.jst.jsf.common.internal.managedobject.IManagedObject;
import org.eclipse.jst.jsf.common.internal.managedobject.ObjectManager;

/**
 * Keeps one managed object per workspace resource. The object of a resource that is removed from
 * the workspace is disposed and dropped.
 *
 * @param <MANAGEDOBJECT>
 * @param <RESOURCE>
 */
public abstract class ResourceSingletonObjectManager<MANAGEDOBJECT extends IManagedObject, RESOURCE extends IResource>
   extends ObjectManager<MANAGEDOBJECT, RESOURCE>
{
   private final Map<RESOURCE, MANAGEDOBJECT> _instances = new ConcurrentHashMap<RESOURCE, MANAGEDOBJECT>();

   /**
    * @param workspace the workspace whose removals dispose the managed objects
    */
   protected ResourceSingletonObjectManager(final IWorkspace workspace)
   {
      workspace.addResourceChangeListener(new IResourceChangeListener()
      {
         public void resourceChanged(final IResourceChangeEvent event)
         {
            // the workspace may batch a resource's creation and removal into one delta, so the
            // resources themselves are checked
            for (final RESOURCE resource : _instances.keySet())
            {
               if (!resource.exists())
               {
                  final MANAGEDOBJECT instance = _instances.remove(resource);
                  if (instance != null)
                  {
                     instance.dispose();
                  }
               }
            }
         }
      }, IResourceChangeEvent.POST_CHANGE);
   }

   /**
    * @param resource
    * @return a new managed object for the resource, or null if there is none
    */
   protected abstract MANAGEDOBJECT createNewInstance(RESOURCE resource);

   /**
    * @return the one managed object of the resource, made on first request; null if
    *         createNewInstance gives none (it is asked again next time)
    */
   @Override
   public MANAGEDOBJECT getInstance(final RESOURCE resource) throws ManagedObjectException
   {
      synchronized (_instances)
      {
         MANAGEDOBJECT instance = _instances.get(resource);
         if (instance == null)
         {
            try
            {
               instance = createNewInstance(resource);
            }
            catch (final RuntimeException e)
            {
               throw new ManagedObjectException(e);
            }
            if (instance != null)
            {
               _instances.put(resource, instance);
            }
         }
         return instance;
      }
   }
}
