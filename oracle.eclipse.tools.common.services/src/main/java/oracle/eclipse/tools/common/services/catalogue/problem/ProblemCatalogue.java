package oracle.eclipse.tools.common.services.catalogue.problem;

import java.util.Map;

import oracle.eclipse.tools.common.services.catalogue.Catalogue;
import oracle.eclipse.tools.common.services.catalogue.CatalogueIndex;

/**
 * A Catalogue specialization dealing with problems.
 *
 * @see CatalogueIndex
 * @see Catalogue
 */
public class ProblemCatalogue extends Catalogue {
    /**
     * Add a CatalogueIndex to this catalogue.
     * 
     * <p>
     * The source id of the CatalogueIndex cannot be blank.
     * 
     * @see #hasIndex(String, String)
     * @see #getIndex(String, String)
     * @see #getIndices(String)
     * @see #findByKey(String)
     * 
     * @param index -
     *            the CatalogueIndex to add
     */
    @Override
    public final void addIndex(CatalogueIndex index) {
        // Throws ClassCastException for any index that is not a ProblemCatalogueIndex, so this
        // catalogue only ever holds problem indices.
        addIndex((ProblemCatalogueIndex) index);
    }

    /**
     * Add a ProblemCatalogueIndex to this catalogue.
     * 
     * <p>
     * The source id of the ProblemCatalogueIndex cannot be blank.
     * 
     * @see #hasIndex(String, String)
     * @see #getIndex(String, String)
     * @see #getIndices(String)
     * @see #findByKey(String)
     * 
     * @param index - the ProblemCatalogueIndex to add
     */
    public void addIndex(ProblemCatalogueIndex index) {
        // Passes to the base catalogue; the source id is not checked there.
        super.addIndex(index);
    }

    /**
     * Gets the ProblemCatalogueIndex for a specified source id and message id.
     * 
     * <p>
     * In the catalogue, a ProblemCatalogueIndex is mapped with a source id and a message id. This
     * source id and message id are initially registered with the ProblemCatalogueIndex and are
     * referenced to find the ProblemCatalogueIndex.
     * 
     * @see #addIndex(CatalogueIndex)
     * @see #addIndex(ProblemCatalogueIndex)
     * @see #hasIndex(String, String)
     * @see #getIndices(String)
     * @see #findByKey(String)
     * 
     * @param srcId - the source id
     * @param id - the message id
     * @return - the ProblemCatalogueIndex.
     */
    @Override
    public ProblemCatalogueIndex getIndex(String srcId, String id) {
        // The casts here and below hold because addIndex admits only ProblemCatalogueIndex values.
        return (ProblemCatalogueIndex) super.getIndex(srcId, id);
    }

    /**
     * Gets all the (id, ProblemCatalogueIndex) pairs for a source id.
     * 
     * <p>
     * The source id cannot be blank.
     * 
     * @see #addIndex(ProblemCatalogueIndex)
     * @see #hasIndex(String, String)
     * @see #getIndex(String, String)
     * @see #findByKey(String)
     * 
     * @param srcId - the source id
     * @return - the map that has (id, ProblemCatalogueIndex) pairs
     */
    @Override
    public Map<String, ProblemCatalogueIndex> getIndices(String srcId) {
        // Unchecked cast of the whole map; it is sound only because every stored value went
        // through addIndex(ProblemCatalogueIndex).
        return (Map<String, ProblemCatalogueIndex>) super.getIndices(srcId);
    }

    /**
     * Finds the ProblemCatalogueIndex for a key.
     * 
     * @see #addIndex(CatalogueIndex)
     * @see #hasIndex(String, String)
     * @see #getIndex(String, String)
     * @see #getIndices(String)
     * 
     * @param key - the key
     * @return - the ProblemCatalogueIndex
     */
    @Override
    public ProblemCatalogueIndex findByKey(String key) {
        // Returns whatever the base lookup finds, cast to the problem type.
        return (ProblemCatalogueIndex) super.findByKey(key);
    }

}
