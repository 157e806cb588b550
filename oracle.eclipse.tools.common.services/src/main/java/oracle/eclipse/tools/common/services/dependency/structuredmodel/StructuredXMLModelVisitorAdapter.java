/*
 * Base visitor whose four visit methods all return true, for nodes, elements, the document and
 * attributes. Subclasses override only the kinds they handle.
 */
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Default implementation (using Adapter pattern).
 * Each method returns <code>true</code> by default.
 */
public class StructuredXMLModelVisitorAdapter implements IStructuredXMLModelVisitor {

	public boolean visit(IDOMNode node) {
		return true;
	}

	public boolean visit(IDOMElement element) {
		return true;
	}

	public boolean visit(IDOMDocument doc) {
		return true;
	}

	public boolean visit(IDOMAttr attribute) {
		return true;
	}

}
