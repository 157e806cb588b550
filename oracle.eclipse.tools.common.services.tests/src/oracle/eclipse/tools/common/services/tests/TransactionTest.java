/*
 * Tests how the dependency model's artifact store handles transactions. Uncommitted adds and
 * removes show only through their own transaction context; commit makes them visible to queries
 * without a context, and rollback discards them. One test reads the in-memory store's private
 * owner index by reflection, and another drives the same steps through a TransactionalJob. The
 * last test adds a temporary registry contribution of two stores and checks that a newly built
 * DependencyModel picks the one with the lower priority number. All tests share the workspace-wide
 * data source from DependencyModelManager, and those that create projects use distinct project
 * names.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.content;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.model;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactModificationOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactModificationOperation.OperationType;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQuery;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactsQueryResult;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.internal.MemoryStore;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.tests.dm.DmArtifactStore;
import oracle.eclipse.tools.common.services.transaction.IDataSource;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.TransactionService;
import oracle.eclipse.tools.common.services.transaction.TransactionalJob;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Transactions on the artifact store of the dependency model.
 */
public class TransactionTest
{
   /**
    * Returns the manager's data source; the tests modify and query the store through it directly
    * rather than through a model.
    */
   private static IDataSource store()
   {
      return DependencyModelManager.getDataSource();
   }

   /**
    * Looks up one artifact by full workspace path. A null context reads committed state only; a
    * transaction context also sees that transaction's pending changes. The result is cast to the
    * single-artifact ArtifactQueryResult, and its artifact, which may be null, is returned.
    */
   private static IArtifact byPath(IPath path, ITransactionContext context) throws Exception
   {
      return ((ArtifactQueryResult) store().query(
            new ArtifactQuery.Builder().setPath(path).setTransactionContext(context).build())).getArtifact();
   }

   /** B1: a transaction sees its own uncommitted adds and removes; commit and rollback do what they say. */
   @Test
   public void overlaysUncommittedChangesUntilCommitOrRollback() throws Exception
   {
      final IProject project = createProject("dmB1");
      // The file is never created on disk; the artifact only needs its path.
      final IPath path = project.getFile("t.txt").getFullPath();
      final ResourceArtifact artifact = new ResourceArtifact(project.getFile("t.txt"));
      final TransactionService service = TransactionService.getInstance();

      final ITransactionContext add = service.createTransaction();
      store().modify(new ArtifactModificationOperation(OperationType.ADD, artifact, add, null));
      // Before commit, the add is seen through its own context but not through a null context.
      assertSame(artifact, byPath(path, add));
      assertNull(byPath(path, null));
      // A query by type and project over the same context also lists the pending add, so the
      // overlay covers multi-artifact queries as well as path lookups.
      assertTrue(((MultipleArtifactsQueryResult) store().query(new ArtifactQuery.Builder()
            .setArtifactTypes(Collections.singleton("resource")).setProject(project).setTransactionContext(add).build()))
            .getArtifacts().contains(artifact));
      service.commit(add, null);
      // After commit, the artifact is found without any context.
      assertSame(artifact, byPath(path, null));

      final ITransactionContext remove = service.createTransaction();
      store().modify(new ArtifactModificationOperation(OperationType.REMOVE, artifact, remove, null));
      // The pending remove hides the artifact from its own transaction.
      assertNull(byPath(path, remove));
      service.rollback(remove);
      // Rollback discarded the remove, so the committed artifact is found again.
      assertSame(artifact, byPath(path, null));
   }

   /** An artifact without an owner leaves the store's owner index when a transaction removes it. */
   @Test
   @SuppressWarnings("unchecked")
   public void removedArtifactWithoutOwnerLeavesTheOwnerIndex() throws Exception
   {
      // The file sits in a folder that is never created; the next assertion confirms the artifact
      // has no owner before the test relies on that.
      final ResourceArtifact artifact = new ResourceArtifact(createProject("dmB4").getFile("none/t.txt"));
      assertNull(artifact.getOwner());
      final TransactionService service = TransactionService.getInstance();
      final ITransactionContext add = service.createTransaction();
      store().modify(new ArtifactModificationOperation(OperationType.ADD, artifact, add, null));
      service.commit(add, null);
      final ITransactionContext remove = service.createTransaction();
      store().modify(new ArtifactModificationOperation(OperationType.REMOVE, artifact, remove, null));
      service.commit(remove, null);
      // mOwnerIndex is private, so it is read by reflection; get(null) fetches the set kept under
      // the null owner. The get on store() assumes the data source is a MemoryStore.
      final Field ownerIndex = MemoryStore.class.getDeclaredField("mOwnerIndex");
      ownerIndex.setAccessible(true);
      final Set<IArtifact> unowned = ((Map<IArtifact, Set<IArtifact>>) ownerIndex.get(store())).get(null);
      // Either no set for null owners or a set without the artifact passes.
      assertTrue(unowned == null || !unowned.contains(artifact));
   }

   /** B2: a transactional job keeps what it commits and drops what it rolls back. */
   @Test
   public void transactionalJobCommitsAndRollsBack() throws Exception
   {
      final IProject project = createProject("dmB2");
      final IFile kept = project.getFile("kept.txt");
      final IFile dropped = project.getFile("dropped.txt");
      final TransactionalJob job = new TransactionalJob("dm transactional job")
      {
         @Override
         protected IStatus run(IProgressMonitor monitor)
         {
            // The two start/end pairs run in sequence, so the second transaction begins only after
            // the first commit; getCurrentTransaction hands each add the transaction that is open
            // at that moment.
            startTransaction();
            model().addArtifact(new ResourceArtifact(kept), getCurrentTransaction());
            commitTransaction();
            startTransaction();
            model().addArtifact(new ResourceArtifact(dropped), getCurrentTransaction());
            rollbackTransaction();
            return Status.OK_STATUS;
         }
      };
      job.schedule();
      // join waits for run to finish, so the checks below see both outcomes.
      job.join();
      // Queries without a context read committed state: the kept file is found and the rolled-back
      // one is not.
      assertNotNull(model().queryArtifactByPath(kept.getFullPath()));
      assertNull(model().queryArtifactByPath(dropped.getFullPath()));
   }

   /**
    * B3: the artifact store contributed with the lowest priority replaces the in-memory store. The
    * contribution is made only for a model built here, so the workspace model keeps its store.
    */
   @Test
   public void usesTheContributedStoreWithTheLowestPriority() throws Exception
   {
      // Called only for its effect of setting up the manager before the contribution exists.
      DependencyModelManager.getInstance();
      final IExtensionRegistry registry = Platform.getExtensionRegistry();
      // addContribution and removeExtension need the registry's temporary user token;
      // getTemporaryUserToken is not on IExtensionRegistry, so it is called reflectively on the
      // registry's runtime class.
      final Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
      final Bundle bundle = FrameworkUtil.getBundle(getClass());
      // Two store elements at priorities 7 and 2; DmArtifactStore holds the lower number, 2, so it
      // is the one expected to be chosen over MemoryStore.
      final String stores = "<plugin><extension id=\"dmStores\" point=\"oracle.eclipse.tools.common.services.artifactStore\">"
            + "<store class=\"" + MemoryStore.class.getName() + "\" priority=\"7\"/>"
            + "<store class=\"" + DmArtifactStore.class.getName() + "\" priority=\"2\"/></extension></plugin>";
      // The false argument makes the contribution non-persistent, so it is not saved with the
      // registry.
      assertTrue(registry.addContribution(content(stores), ContributorFactoryOSGi.createContributor(bundle), false,
            "dm stores", null, token));
      try
      {
         final DependencyModel model = new DependencyModel();
         assertTrue(model.getDataSource() instanceof DmArtifactStore);
         // A query for the workspace root through the new model must answer non-null with the
         // contributed store in place.
         assertNotNull(model.queryArtifactByPath(Path.ROOT));
      }
      finally
      {
         // The extension id is the bundle's symbolic name plus the local id dmStores. Removing it
         // in finally keeps the contribution from reaching later tests even when an assertion
         // fails.
         registry.removeExtension(registry.getExtension(bundle.getSymbolicName() + ".dmStores"), token);
      }
   }
}
