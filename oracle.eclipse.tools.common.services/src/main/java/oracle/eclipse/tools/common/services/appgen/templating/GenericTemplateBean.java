package oracle.eclipse.tools.common.services.appgen.templating;

import java.util.Collections;
import java.util.Map;

/**
 * Simple generic template bean that does not do any processing of its provided
 * attributes. It simply provides a template interface in which attributes can
 * be accessed through templates to specify parameters.
 */
public class GenericTemplateBean extends AbstractTemplateBean {

	private final String _id;
	private final Map<String, Object> _attributes;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Template ID, not null.
	 * @param attributes
	 *            attributes that can be queried by the associated template.
	 *            Attributes can be any Java object(String, int, float, bean,
	 *            etc). Can be null.
	 * 
	 */
	public GenericTemplateBean(String id, Map<String, Object> attributes) {
		_id = id;
		// The map is kept by reference, so later changes made by the caller show through
		// getAttributes().
		_attributes = attributes;
	}

	/**
	 * This returns the id given to the constructor, which is expected to be non-null.
	 */
	public String getContextID() {
		return _id;
	}

	/**
	 * @return unmodifiable map of all attributes for the template.
	 */
	public Map<String, Object> getAttributes() {
		if (_attributes == null) {
			// A null attribute map is exposed as an empty map, so templates never receive null
			// here.
			return Collections.emptyMap();
		}
		// The wrapper stops writes through this view, but it is a view, not a copy: it still
		// reflects changes to the underlying map.
		return Collections.unmodifiableMap(_attributes);
	}

}
