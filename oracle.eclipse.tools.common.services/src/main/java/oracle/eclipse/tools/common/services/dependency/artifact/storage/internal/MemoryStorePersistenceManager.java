/*
 * Saves a MemoryStore's artifacts for one project to a numbered file of serialized Java objects
 * and reads them back. store queries every artifact of the project within a transaction context,
 * writes each one followed depth-first by the virtual artifacts it owns, and ends the stream with
 * an END marker. load reads objects until that marker and passes each to the store as an ADD
 * modification in the caller's context. Both methods remove files as they go: store deletes the
 * previous save before writing, and load deletes the file it read once it is done. Failures come
 * back as IStatus values and are not thrown.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.storage.internal;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IVirtualArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactModificationOperation;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.ArtifactQuery;
import oracle.eclipse.tools.common.services.dependency.artifact.storage.MultipleArtifactsQueryResult;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.transaction.InvalidOperationException;
import oracle.eclipse.tools.common.services.transaction.InvalidQueryException;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

// TODO - Why not directly use File IO APIs here?
class MemoryStorePersistenceManager
{
    /**
     * The store that load adds artifacts into, and that store and storeArtifact query to decide
     * what to write.
     */
    private final MemoryStore store;

    MemoryStorePersistenceManager( final MemoryStore store )
    {
        this.store = store;
    }

    /**
     * Returns WARNING when the file cannot be opened, ERROR on a read failure or a non-artifact
     * object, and OK once the END marker is reached. Artifacts read before a failure stay added to
     * the store. Deletion of the file is attempted on every path, for save numbers above zero, so
     * a given save is loaded once.
     */
    IStatus load( final IProject project,
                  final int saveNumber,
                  final ITransactionContext ctx )
    {
        final String currFileName = getFileName( saveNumber );

        ObjectInputStream ois = null;

        try
        {
            ois = SerializationUtil.getInputStream( project, currFileName );

            if ( ois == null )
            {
                return new Status( IStatus.WARNING,
                                   "oracle.eclipse.tools.common.services",
                                   new StringBuilder().append( "Unable to find file [" ).append( currFileName )
                                                      .append( "]." ).toString(),
                                   null );
            }

            Object streamObject = null;

            // The loop ends only on the END marker, compared by reference. A file that ends
            // without the marker makes readObject throw an IOException, which is reported as
            // ERROR.
            while( ( streamObject = ois.readObject() ) != SerializationUtil.MARKER.END )
            {
                if ( !( streamObject instanceof IArtifact ) )
                {
                    return new Status( IStatus.ERROR,
                                       "oracle.eclipse.tools.common.services",
                                       "Corrupt project file." );
                }

                final IArtifact artifactToStore = (IArtifact) streamObject;

                // Each artifact goes through the store's modify path with the caller's context, as
                // an ordinary ADD operation.
                final ArtifactModificationOperation op =
                    new ArtifactModificationOperation( ArtifactModificationOperation.OperationType.ADD,
                                                       artifactToStore,
                                                       ctx,
                                                       null );
                this.store.modify( op );
            }
        }
        catch ( final IOException e )
        {
            return new Status( IStatus.ERROR,
                               "oracle.eclipse.tools.common.services",
                               e.getMessage(),
                               e );
        }
        catch ( final ClassNotFoundException e )
        {
            return new Status( IStatus.ERROR,
                               "oracle.eclipse.tools.common.services",
                               e.getMessage(),
                               e );
        }
        catch ( final CoreException e )
        {
            return e.getStatus();
        }
        catch ( final InvalidOperationException e )
        {
            return new Status( IStatus.ERROR,
                               "oracle.eclipse.tools.common.services",
                               e.getMessage(),
                               e );
        }
        finally
        {
            try
            {
                if ( ois != null )
                {
                    ois.close();
                }
            }
            catch ( final IOException e )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", e );
            }

            // This runs even after the early WARNING and ERROR returns. deleteFile catches runtime
            // exceptions itself, so it cannot replace the status being returned.
            deleteFile( project, saveNumber );
        }

        return Status.OK_STATUS;
    }

    /**
     * Writes the project's artifacts to the file for saveNumber after deleting the file for
     * prevSaveNumber. On failure the partly written current file is deleted as well, so unless a
     * delete fails, no file is left for either number. For example, store(p, 5, 4, ctx) first
     * removes "4.artifact.sjo"; if writing then fails, it also removes "5.artifact.sjo".
     */
    IStatus store( final IProject project,
                   final int saveNumber,
                   final int prevSaveNumber,
                   final ITransactionContext ctx )
    {
        ObjectOutputStream oos = null;
        final String currFileName = getFileName( saveNumber );

        deleteFile( project, prevSaveNumber );

        try
        {
            oos = SerializationUtil.getOutputStream( project, currFileName );

            final ArtifactQuery query =
                new ArtifactQuery.Builder()
                    .setTransactionContext( ctx )
                    .setProject( project )
                    .build();

            // A query with only the transaction context and project set is cast to the
            // multi-artifact result type. Each artifact in it is written, followed by its virtual
            // descendants through storeArtifact.
            final MultipleArtifactsQueryResult queryResult = (MultipleArtifactsQueryResult) this.store.query( query );

            for ( final IArtifact artifact : queryResult.getArtifacts() )
            {
                storeArtifact( oos, ctx, artifact );
            }

            // This is the marker load stops on; without it, load would read to the end of the file
            // and report an error.
            oos.writeObject( SerializationUtil.MARKER.END );
            oos.flush();
        }
        catch ( final IOException e )
        {
            deleteFile( project, saveNumber );

            return new Status( IStatus.ERROR,
                               "oracle.eclipse.tools.common.services",
                               e.getMessage(),
                               e );
        }
        catch ( final InvalidQueryException e )
        {
            deleteFile( project, saveNumber );

            return new Status( IStatus.ERROR,
                               "oracle.eclipse.tools.common.services",
                               e.getMessage(),
                               e );
        }
        catch ( final CoreException e )
        {
            deleteFile( project, saveNumber );

            return e.getStatus();
        }
        finally
        {
            try
            {
                if ( oos != null )
                {
                    oos.close();
                }
            }
            catch ( final IOException e )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services", e );
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Writes the artifact, then recurses into each owned artifact that is an IVirtualArtifact.
     * Every virtual artifact therefore follows its owner in the stream, and load adds owners
     * before what they own. Owned artifacts of other kinds are not written by this recursion.
     * Example: owner A owns virtual V1, which owns virtual V2, so the stream gets A, V1, V2.
     */
    private final void storeArtifact( final ObjectOutputStream oos,
                                      final ITransactionContext ctx,
                                      final IArtifact artifact )
        throws IOException,
               InvalidQueryException
    {
        oos.writeObject( artifact );

        final ArtifactQuery query =
            new ArtifactQuery.Builder()
                .setTransactionContext( ctx )
                .setOwner( artifact )
                .build();

        final MultipleArtifactsQueryResult queryResult = (MultipleArtifactsQueryResult) this.store.query( query );

        for ( final IArtifact ownedArtifact : queryResult.getArtifacts() )
        {
            if ( ownedArtifact instanceof IVirtualArtifact )
            {
                storeArtifact( oos, ctx, ownedArtifact );
            }
        }
    }

    /**
     * Deletes the file for saveNumber if it exists. Numbers of zero or below are skipped, so
     * passing zero as prevSaveNumber deletes nothing. A failed delete is only logged at debug
     * level. Runtime exceptions are logged and not rethrown because this runs inside catch and
     * finally blocks whose status must still be returned.
     */
    private void deleteFile( final IProject project,
                             final int saveNumber )
    {
        if ( saveNumber > 0 )
        {
            final String fileName = getFileName( saveNumber );

            try
            {
                final File projectSerializationFile = SerializationUtil.getSerializedFile( project,
                                                                                           fileName,
                                                                                           false );

                if ( ( projectSerializationFile != null ) &&
                     projectSerializationFile.exists() )
                {
                    final boolean deleted = projectSerializationFile.delete();

                    if ( !deleted )
                    {
                        LoggingService.logDebug( "oracle.eclipse.tools.common.services",
                                                 new StringBuilder().append( "Unable to delete " )
                                                                    .append( projectSerializationFile.getName() )
                                                                    .toString() );
                    }
                }
            }
            catch ( final RuntimeException re )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.services",
                                             re );
            }
        }
    }

    /**
     * Example: 7 gives "7.artifact.sjo". load, store and deleteFile all derive names here, so they
     * agree on which file a number refers to.
     */
    private String getFileName( final int saveNumber )
    {
        return new StringBuilder()
            .append( saveNumber )
            .append( ".artifact.sjo" )
            .toString();
    }

}
