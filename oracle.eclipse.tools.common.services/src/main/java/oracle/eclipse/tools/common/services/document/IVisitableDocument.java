package oracle.eclipse.tools.common.services.document;

import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;

/**
 * Interface for visitable document
 */
public interface IVisitableDocument {
	/**
	 * Accept a visitor to visit the content of this document.
	 * @param visitor visitor
	 */
	void accept(final IStructuredXMLModelVisitor visitor);

}
