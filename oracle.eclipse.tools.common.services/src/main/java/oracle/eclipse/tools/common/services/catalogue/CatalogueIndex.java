package oracle.eclipse.tools.common.services.catalogue;

import java.io.Serializable;

/**
 * Class to represent an indexing service into a set of source objects. Each
 * index is associated to a source id of a given source (e.g. a WSDL) and the
 * item that should be indexed into.
 * 
 * <p>
 * As a simple example, consider a the source id is an external service, with a
 * the given index item ID is a documentation item in a service method parameter
 * at index 0.
 * </p>
 * 
 */
public class CatalogueIndex implements Serializable {

	/**
	 * The fixed version id keeps serialized forms compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = -9163950559414491418L;

	private final String _srcId;
	private final String _id;

	/**
	 * Constructor
	 * 
	 * @param srcId
	 *            the source Id that identifies the source object the item to
	 *            index belongs to
	 * @param id
	 *            the identifier associated with the item to be index'd. This
	 *            item may have a relationship with its source (e.g. a service)
	 *            and may be several levels down in the source object.
	 */
	public CatalogueIndex(String srcId, String id) {
		_srcId = srcId;
		_id = id;
	}
	
	/**
	 * Get the ID of the source object this index is associated with.
	 * 
	 * @return the ID of the source object this index is associated with
	 */
	public String getSrcId() {
		return _srcId;
	}

	/**
	 * Get the ID of the index record.
	 * 
	 * @return the ID of the index record
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Combine the source ID and ID into a unique key that can be used in a
	 * catalog.
	 * 
	 * @return the unique key I.E. srcId-id
	 * 
	 */
	public String getKey() {
		return createKey(_srcId, _id);
	}

	/**
	 * Create an index key based off of the source id and id.
	 * 
	 * @param srcId
	 *            source id
	 * @param id
	 *            identification
	 * @return the unique key I.E. srcId-id
	 */
	public static String createKey(String srcId, String id) {
		// The key is only unique while ids contain no "-". For example, ("a-b","c") and
		// ("a","b-c") both give "a-b-c".
		return String.format("%s-%s", srcId, id); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof CatalogueIndex) {
			// Equality ignores the key and compares the two ids directly; null ids throw
			// NullPointerException here.
			if (((CatalogueIndex) other).getSrcId().equals(getSrcId())
					&& ((CatalogueIndex) other).getId().equals(getId())) {
				return true;
			}
			
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash is consistent with equals. XOR makes swapped pairs collide, so ("x","y") and
		// ("y","x") hash the same.
		return getSrcId().hashCode() ^ getId().hashCode();
	}

}
