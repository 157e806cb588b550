package oracle.eclipse.tools.common.services.resources;

import oracle.eclipse.tools.common.services.resources.internal.AbstractWorkspaceChangeManager;

/**
 * Base class for event managers outside this package: a workspace change manager with an id.
 */
public abstract class ExtensibleWorkspaceChangeManager extends AbstractWorkspaceChangeManager {
   /**
    * Stored as given; a null id is not rejected.
    */
   private final String id;

   protected ExtensibleWorkspaceChangeManager(String id) {
      this.id = id;
   }

   public String getId() {
      return id;
   }
}
