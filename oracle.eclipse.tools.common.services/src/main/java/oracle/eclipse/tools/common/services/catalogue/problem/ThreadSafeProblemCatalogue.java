package oracle.eclipse.tools.common.services.catalogue.problem;

import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import oracle.eclipse.tools.common.services.catalogue.ThreadSafeCatalogue;

/**
 * Utility class to turn a {@link ProblemCatalogue} into a thread-safe version. The implementation
 * uses a ReadWriteLock to ensure exclusive locks for write operations, while allowing multiple
 * concurrent threads to obtain read locks. This is achieved by delegation to ThreadSafeCatalogue.
 */
public class ThreadSafeProblemCatalogue extends ProblemCatalogue {

    /** A thread-safe ProblemCatalogue delegate. */
    private final ThreadSafeCatalogue _superDelegate;

    /** A ProblemCatalogue delegate. */
    private final ProblemCatalogue _delegate;

    /** The ReadWriteLock for this Thread safe instance. */
    private final ReadWriteLock _lock;

    /**
     * Create a ThreadSafeProblemCatalogue.
     * 
     * @param catalogue - A ProblemCatalogue delegate.
     */
    public ThreadSafeProblemCatalogue(ProblemCatalogue catalogue) {
        super();

        // The delegate holds the data; this object's own inherited storage stays unused.
        _delegate = catalogue;
        _lock = new ReentrantReadWriteLock();

        // All overridden operations route through this wrapper so the lock guards them; any
        // inherited method that is not overridden bypasses the lock.
        _superDelegate = new ThreadSafeCatalogue(_delegate, _lock);
    }

    @Override
    public void addIndex(ProblemCatalogueIndex index) {
        _superDelegate.addIndex(index);
    }

    @Override
    public ProblemCatalogueIndex getIndex(String srcId, String id) {
        return (ProblemCatalogueIndex) _superDelegate.getIndex(srcId, id);
    }

    @Override
    public Map<String, ProblemCatalogueIndex> getIndices(String srcId) {
        return (Map<String, ProblemCatalogueIndex>) _superDelegate.getIndices(srcId);
    }

    @Override
    public ProblemCatalogueIndex findByKey(String key) {
        return (ProblemCatalogueIndex) _superDelegate.findByKey(key);
    }

    @Override
    public int size() {
        return _superDelegate.size();
    }

    @Override
    public int hashCode() {
        return _superDelegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal only when their locked delegates are equal; a bare
        // ProblemCatalogue never equals a wrapper.
        if (obj instanceof ThreadSafeProblemCatalogue) {
            return _superDelegate.equals(((ThreadSafeProblemCatalogue) obj)._superDelegate);
        }
        return false;
    }

}
