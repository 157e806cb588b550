package oracle.eclipse.tools.common.services.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryContextFactory;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryFactory;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;

/**
 * Utility methods for MetaData.
 */
@SuppressWarnings("restriction")
public class MetadataUtil
{
    /**
     * Utility classes are not designed to be instantiated.
     */
    private MetadataUtil()
    {
        // Throwing stops instantiation by reflection as well.
        super();
        throw new UnsupportedOperationException("Do not instantiate!"); //$NON-NLS-1$
    }

    /**
     * Returns Metadata information for a tag given its tag library URI and name.
     *
     * @param file the file
     * @param tagLibUri the tag library URI
     * @param tagName the tag name
     *
     * @return MetaData information for a tag given its tag library URI and name
     */
    public static Entity getTagMetadata(final IFile file, final String tagLibUri, final String tagName)
    {
        final ITaglibDomainMetaDataQuery query = getTagLibMetadataQuery(file);
        // A library URI that is not known may yield a null model, and findTagEntity receives that
        // model as it is.
        final Model tagLibModel = query.findTagLibraryModel(tagLibUri);
        return query.findTagEntity(tagLibModel, tagName);
    }

    /**
     * Returns an metadata query.
     *
     * @param file the file
     *
     * @return an metadata query
     */
    public static ITaglibDomainMetaDataQuery getTagLibMetadataQuery(final IFile file)
    {
        // A new context and query are built on each call; nothing is cached.
        final IMetaDataDomainContext context = MetaDataQueryContextFactory.getInstance()
                .createTaglibDomainModelContext(file);
        return (ITaglibDomainMetaDataQuery) MetaDataQueryFactory.getInstance().createQuery(context);
    }
}
