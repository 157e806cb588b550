package oracle.eclipse.tools.common.services.catalogue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>Catalogue</code> class used to easily access indices for a set of
 * objects for a given source. In effect, this is essentially a 2D Hashmap of
 * source Ids and mapping of item Ids to the item's index. The policies
 * specified are used to deal with duplicate insertions.
 * 
 */
public class Catalogue {

	/**
	 * Catalogue policy enumeration
	 */
	public enum Policy {
		/**
		 * Duplicates we're adding are not expected between the adds, and we'd
		 * like to be notified about it (immediately).
		 */
		NO_DUPLICATE_ADDS

	};

	private Map<String, Map<String, CatalogueIndex>> _indices;
	private Set<Policy> _policies;

	/**
	 * Default constructor. Policy default is {@link Policy#NO_DUPLICATE_ADDS}
	 * and the ID of an added object should be unique.
	 */
	public Catalogue() {
		// The default policy set is immutable, so it cannot be changed after construction.
		this(Collections.singleton(Policy.NO_DUPLICATE_ADDS));
	}

	/**
	 * Constructor
	 * 
	 * @param policies
	 *            policies to follow when adding and retrieving to/from this
	 *            <code>Catalogue</code>
	 */
	public Catalogue(Set<Policy> policies) {
		// The set is kept by reference; changes the caller makes to it later alter the duplicate
		// handling.
		_policies = policies;
		_indices = new HashMap<String, Map<String, CatalogueIndex>>();
	}

	/**
	 * Add an index with key to this <code>Catalogue</code>.
	 * 
	 * @param index
	 *            the index to add
	 */
	public void addIndex(CatalogueIndex index) {
		String srcId = index.getSrcId();
		Map<String, CatalogueIndex> indices = _indices.get(srcId);
		// The per-source map is created even when the add below is rejected, so a failed add can
		// still leave an empty entry behind.
		if (indices == null) {
			indices = new HashMap<String, CatalogueIndex>();
			_indices.put(srcId, indices);
		}

		// Under NO_DUPLICATE_ADDS, a second index with the same source id and id throws. Without
		// this policy, the later index replaces the earlier one.
		if (_policies.contains(Policy.NO_DUPLICATE_ADDS)) {
			CatalogueIndex duplicateIndex = getIndex(index.getSrcId(),
					index.getId());
			if (duplicateIndex != null) {
				throw new IllegalArgumentException(
						"Policy is no duplicate adds, attempted to add duplicate"); //$NON-NLS-1$
			}
		}

		indices.put(index.getId(), index);
	}

	/**
	 * Get the <code>CatalogueIndex</code> associated to the given sourceId and
	 * Id.
	 * 
	 * @param sourceId
	 * @param id
	 * @return the index, otherwise null if no index was found under the
	 *         combination of the source id and Id
	 */
	public CatalogueIndex getIndex(String sourceId, String id) {
		Map<String, CatalogueIndex> indices = _indices.get(sourceId);
		if (indices == null) {
			return null;
		}

		// This is a linear scan with equals(), where indices.get(id) would give the same result. A
		// null id throws NullPointerException here if the source has entries.
		for (Map.Entry<String, CatalogueIndex> indexMapEntry : indices
				.entrySet()) {
			if (indexMapEntry.getKey().equals(id)) {
				return indexMapEntry.getValue();
			}
		}

		return null;
	}

	/**
	 * Retrieve all indexes associated to the source ID.
	 * 
	 * @param sourceId
	 * @return unmodifiable map of IDs to indexes, empty if the source ID is unknown
	 */
	public Map<String, ? extends CatalogueIndex> getIndices(String sourceId) {
		Map<String, CatalogueIndex> indices = _indices.get(sourceId);
		if (indices == null) {
			return Collections.emptyMap();
		}
		return Collections.unmodifiableMap(indices);
	}

	/**
	 * Get the first instance of <code>CatalogueIndex</code> with the given key.
	 * 
	 * @param key
	 * @return the index, otherwise null if none has the key
	 */
	public CatalogueIndex findByKey(String key) {
		// This visits every index, so the cost grows with the total catalogue size. If keys
		// collide, which one is found first depends on hash map order.
		for (Map.Entry<String, Map<String, CatalogueIndex>> sourceEntry : _indices
				.entrySet()) {
			for (Map.Entry<String, CatalogueIndex> indexMapEntry : sourceEntry
					.getValue().entrySet()) {
				if (indexMapEntry.getValue().getKey().equals(key)) {
					return indexMapEntry.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Number of <code>CatalogueIndex</code>s in this <code>Catalogue</code>
	 * 
	 * @return the number of indexes
	 */
	public int size() {
		// The total is summed on each call. Empty per-source maps left by rejected adds contribute
		// 0.
		int size = 0;
		for (Map.Entry<String, Map<String, CatalogueIndex>> sourceEntry : _indices
				.entrySet()) {
			size += sourceEntry.getValue().size();
		}

		return size;
	}

}
