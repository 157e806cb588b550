package oracle.eclipse.tools.common.services.appgen.generators;

import org.eclipse.core.runtime.Assert;

/**
 * Immutable record of one status message; the message may be null, the severity may not.
 */
public class GenerationStatusEntry {
	/**
     * Identifies a {@link GenerationStatusEntry} object that does not contain a specific code.
     */
    public static final int NO_CODE = -1;
	
	private final GenerationStatus.Severity _severity;
	private final String _message;
	private final int _code;
	
	/**
	 * Creates a new {@link GenerationStatusEntry} object with the passed in severity and the passed in message.
	 *
	 * @param severity - severity of the entry.
	 * @param msg - associated message.
	 */
	public GenerationStatusEntry(GenerationStatus.Severity severity, String msg){
		this(severity, NO_CODE, msg);
	}
	
	/**
	 * Creates a new {@link GenerationStatusEntry} object with the passed in severity, associated code and message.
	 *
	 * @param severity - severity of the entry.
	 * @param code - associated code.
	 * @param msg - associated message.
	 */	
	public GenerationStatusEntry(GenerationStatus.Severity severity, int code, String msg){
		// Throws on a null severity so GenerationStatus.max and toString never see one.
		Assert.isNotNull(severity);
		_severity = severity;
		_code = code;
		_message = msg;
	}
	
	/**
	 * Returns this object's {@link GenerationStatus.Severity}.
	 *
	 * @return the severity of this object.
	 */
	public GenerationStatus.Severity getSeverity() {
		return _severity;
	}
	
	/**
	 * Returns the message associated with this object.
	 *
	 * @return the message associated with this object.
	 */
	public String getMessage(){
		return _message;
	}
	
	/**
	 * Get the code associated with this {@link GenerationStatusEntry} objects.
	 * 
	 * @return the integer code of this instance or {@link #NO_CODE} if one was not set.
	 */
	public int getCode(){
		return _code;
	}
	
	/**
	 * Returns true if this entry is {@link GenerationStatus.Severity#FATAL}.
	 *
	 * @return true if this entry is {@link GenerationStatus.Severity#FATAL}.
	 */
	public boolean isFatalError(){
		// Tests the exact level only; a FATAL entry is not isError.
		if (_severity==GenerationStatus.Severity.FATAL)
			return true;
		return false;
	}
	
	/**
	 * Returns true if this entry is {@link GenerationStatus.Severity#ERROR}.
	 *
	 * @return true if this entry is {@link GenerationStatus.Severity#ERROR}.
	 */
	public boolean isError(){
		if (_severity==GenerationStatus.Severity.ERROR)
			return true;
		return false;
	}
	
	/**
	 * Returns true if this entry is {@link GenerationStatus.Severity#WARNING}.
	 *
	 * @return true if this entry is {@link GenerationStatus.Severity#WARNING}.
	 */
	public boolean isWarning(){
		if (_severity==GenerationStatus.Severity.WARNING)
			return true;
		return false;
	}
	
	/**
	 * Returns true if this entry is {@link GenerationStatus.Severity#INFO}.
	 *
	 * @return true if this entry is {@link GenerationStatus.Severity#INFO}.
	 */
	public boolean isInfo(){
		if (_severity==GenerationStatus.Severity.INFO)
			return true;
		return false;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder(128);
		sb.append(_severity.toString()).append(": ");
		sb.append(_message);
		sb.append(" (code: ");
		// Example: ERROR with code 3 and message x gives "error: x (code: 3)" followed by a
		// newline; NO_CODE prints "none".
		sb.append(_code == NO_CODE ? "none" : Integer.toString(_code));
		sb.append(")\n");
		return sb.toString();
	}
}
