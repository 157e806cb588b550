package oracle.eclipse.tools.common.services.appgen.generators;

/**
 * Signals that generating, comparing or merging generated content failed.
 */
public class GenerationException extends Exception {

	/**
	 * Fixed at 1; change it only when the serialized form of this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public GenerationException(String message) {
		super(message);
	}

	public GenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
