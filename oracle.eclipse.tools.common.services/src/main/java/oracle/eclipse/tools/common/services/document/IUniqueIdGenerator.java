package oracle.eclipse.tools.common.services.document;

import oracle.eclipse.tools.common.operations.IOperation;

/**
 * An interface to generate an unique id. The use case for this generator
 * is to not have to worry about generating unique id at every place in the code.
 */
public interface IUniqueIdGenerator extends IDocumentService {
	/**
	 * Return a generated id for the given prefix
	 * @param prefix
	 * @return generated id, never null 
	 */
	public String generateUniqueId(final String prefix);
	
	/**
	 * Return a generated id for the given operation
	 * @param operation
	 * @return generated id, never null 
	 */
	public String generateUniqueId(final IOperation operation);
}
