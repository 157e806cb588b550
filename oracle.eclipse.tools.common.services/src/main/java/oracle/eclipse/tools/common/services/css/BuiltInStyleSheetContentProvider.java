/*
 * Supplies a JFace tree viewer with the built-in style classes that tag metadata declares for a
 * tag's styleClass attribute. getElements takes the EObject behind an EObjectObservableValue and
 * derives the tag library URI from its package namespace and the tag name from an
 * extended-metadata annotation. It then looks up the tag entity, its styleClass attribute entity,
 * that attribute's maf-style-class-data child and each child entry, turning every entry into an
 * ExtStyleClassPossibleValue. The last URI, tag name and result array are cached, so repeated
 * calls for the same tag skip the metadata lookup. getChildren and hasChildren both go through
 * getElements.
 */
package oracle.eclipse.tools.common.services.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.util.MetadataUtil;

import org.eclipse.emf.databinding.EObjectObservableValue;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.TraitValueHelper;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;

/**
 * Content provider for MAF and third party built-in style class bindings
 *
 *
 */
public class BuiltInStyleSheetContentProvider implements ITreeContentProvider {

	private static final String STYLE_CLASS_SOURCE = "Built-in style classes"; //$NON-NLS-1$

	private static final String DESCRIPTION = "description"; //$NON-NLS-1$

	private static final String MAF_STYLE_CLASS_DATA = "maf-style-class-data"; //$NON-NLS-1$

	private static final String STYLE_CLASS = "styleClass"; //$NON-NLS-1$

	private static final String SOURCE = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData"; //$NON-NLS-1$

	private static final String NAME_DETAIL = "name"; //$NON-NLS-1$

	private static final String TAG_CLASS_XMD_SUFFIX = "_._type"; //$NON-NLS-1$

	/**
	 * Document whose file drives the metadata queries; when it is null, getElements returns null
	 * for every input.
	 */
	private final IDocument _iDoc;

	private String _tagLibUri;

	private String _tagName;

	/**
	 * Result of the last lookup, returned unchanged while _tagLibUri and _tagName match the
	 * incoming model.
	 */
	private ExtStyleClassPossibleValue[] _elements;

	public BuiltInStyleSheetContentProvider(final IDocument iDoc) {
		_iDoc = iDoc;
	}

	@Override
	public void dispose() {
		// Nothing to do
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// Nothing to do
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		if (_iDoc == null) {
			return null;
		}
		if (inputElement instanceof EObjectObservableValue) {
			final EObjectObservableValue model = (EObjectObservableValue) inputElement;
			final String tagLibUri = getTagLibUri(model);
			final String tagName = getTagName(model);

			if (tagLibUri.equals(_tagLibUri) && tagName.equals(_tagName)) {
				return _elements;
			} else {
				// The cache keys are updated before the lookup, so the array stored below is
				// paired with this tag.
				_tagLibUri = tagLibUri;
				_tagName = tagName;
			}

			final Entity tag = MetadataUtil.getTagMetadata(_iDoc.getFile(), tagLibUri, tagName);

			final ITaglibDomainMetaDataQuery query = MetadataUtil.getTagLibMetadataQuery(_iDoc.getFile());
			final Entity attr = query.findTagAttributeEntity(tag, STYLE_CLASS);
			final Entity data = getMafStyleClassData(attr);
			final List<ExtStyleClassPossibleValue> entries = getMafStyleClassEntries(data);
			final ExtStyleClassPossibleValue[] elements = new ExtStyleClassPossibleValue[entries.size()];

			_elements = entries.toArray(elements);
			return _elements;
		}
		return null;
	}

	private String getTagLibUri(final EObjectObservableValue model) {
		final EObject eObject = (EObject) model.getObserved();
		return eObject.eClass().getEPackage().getNsURI();
	}

	/**
	 * The annotation's name detail holds the type name with the "_._type" suffix, and everything
	 * before its last occurrence is the tag name: for example, "panel_._type" gives "panel".
	 */
	private String getTagName(final EObjectObservableValue model) {
		final EObject eObject = (EObject) model.getObserved();
		final EAnnotation annotation =
			eObject.eClass().getEAnnotation(SOURCE);
		final String name = annotation.getDetails().get(NAME_DETAIL);
		return name.substring(0, name.lastIndexOf(TAG_CLASS_XMD_SUFFIX));
	}

	/**
	 * Returns null when the attribute is missing or has no maf-style-class-data child;
	 * getMafStyleClassEntries then yields an empty list, so the viewer gets an empty array rather
	 * than null.
	 */
	private Entity getMafStyleClassData(final Entity attr) {
		if (attr != null) {
			for (final Entity entity : attr.getChildEntities()) {
				if (MAF_STYLE_CLASS_DATA.equals(entity.getId())) {
					return entity;
				}
			}
		}
		return null;
	}

	private List<ExtStyleClassPossibleValue> getMafStyleClassEntries(final Entity data) {
		if (data != null) {
			final List<ExtStyleClassPossibleValue> entries = new ArrayList<ExtStyleClassPossibleValue>();
			for (final Entity child : data.getChildEntities()) {
				final String id = child.getId();
				String description = null;
				// Only the first description trait is used; an entry without one keeps a null
				// description.
				for (final Trait trait : child.getTraits()) {
					if (DESCRIPTION.equals(trait.getId())) {
						description = removeExtraWhitespace(TraitValueHelper.getValueAsString(trait));
						break;
					}
				}
				final ExtStyleClassPossibleValue pv =
					new ExtStyleClassPossibleValue(id, description, STYLE_CLASS_SOURCE);
				pv.setDisplayValue(generateDisplayValue(id, STYLE_CLASS_SOURCE));
				entries.add(pv);
			}
			return entries;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns a human readable name: [styleClass] - ([source])
	 *
	 * @param styleClass
	 * @param source
	 * @return
	 */
	private String generateDisplayValue(final String styleClass, final String source) {
		// With the source fixed to STYLE_CLASS_SOURCE, class "x" displays as "x - (Built-in style
		// classes)".
		final StringBuilder builder = new StringBuilder(styleClass);
		builder.append(" - ("); //$NON-NLS-1$
		builder.append(source);
		builder.append(')');
		return builder.toString();
	}

	/**
	 * Treats "<br/>" as a line break: each piece is trimmed and the pieces are joined with
	 * newlines, so " a <br/> b " becomes "a\nb".
	 */
	private String removeExtraWhitespace(final String source) {
		if (source == null) {
			return null;
		}
		final String src = source.trim();
		final StringBuilder builder = new StringBuilder();
		for (final String part : src.split("<br/>")) { //$NON-NLS-1$
			builder.append(part.trim());
			builder.append("\n"); //$NON-NLS-1$
		}
		return builder.toString().trim();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		return getElements(parentElement);
	}

	@Override
	public Object getParent(final Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		// True only when getElements yields an array, which requires a non-null document and an
		// EObjectObservableValue input; the possible values themselves therefore report no
		// children.
		if (getElements(element) != null) {
			return true;
		} else {
			return false;
		}
	}
}
