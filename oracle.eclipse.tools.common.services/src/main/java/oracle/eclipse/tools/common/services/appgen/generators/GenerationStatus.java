package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Collects entries and keeps the highest severity seen; severity only rises until a new status
 * object is made.
 */
public class GenerationStatus {
	
	/**
	 * Contains valid levels of severity for {@link GenerationStatus} objects.  The natural order of the enum elements reflects increasing levels of severity.
	 *
	 */
	public enum Severity {
		/**
		 * Order matters: max compares ordinals, so adding a level in the wrong place changes which
		 * severity wins.
		 */
		OK("OK"), INFO("info"), WARNING("warning"), ERROR("error"), FATAL("fatal");
		
		private final String _name;
		
		Severity(String name){
			_name = name;
		}
		
	    public String toString(){
	    	return _name;
	    }
	    
	    /**
		 * Determines which of the 2 passed in severities is the greatest
		 * 
		 * @param severity1
		 * @param severity2
		 * @return greatest severity
		 */
		public static Severity max(Severity severity1, Severity severity2) {
			    
		    // On equal severities the second argument is returned, which is the same value.
		    if (severity1.ordinal() > severity2.ordinal())
		        return severity1;
		    
		    return severity2;
		    
		}
		    
	}

	
	private List<GenerationStatusEntry> _entries;
	private Severity _severity;
	
	/**
	 * Creates a {@link GenerationStatus} object with no error or message entries.
	 */
	public GenerationStatus(){
		_severity = Severity.OK;
		// Starts at capacity zero since most runs add no entries.
		_entries = new ArrayList<GenerationStatusEntry>(0);
	}
	
	/**
	 * Returns a new list of  {@link GenerationStatusEntry} objects associated with this {@link GenerationStatus} object.
	 * The returned list is a copy of the internal list, which means clients can make changes to the list.
	 * Any changes made to the list are NOT reflected in the actual status.
	 *
	 * @return a new {@link java.util.List} object that contains {@link GenerationStatusEntry} objects.
	 */
	public List<GenerationStatusEntry> getEntries(){
		if (_entries.isEmpty()){
			// A fresh empty list, so callers may change the result in the empty case too.
			return new ArrayList<GenerationStatusEntry>(0);
		}
		return new ArrayList<GenerationStatusEntry>(_entries);
	}
	
	/**
	 * Returns the {@link Severity} of this {@link GenerationStatus} object.
	 *
	 * @return the {@link Severity} of the {@link GenerationStatus} object.
	 */
	public Severity getSeverity(){
		return _severity;
	}
	
	/**
	 * Adds the passed in {@link GenerationStatusEntry} into this {@link GenerationStatus} object.  
	 * If this entry has a severity greater than the current severity, the overall severity of the{@link GenerationStatus} 
	 * object will be changed to reflect the entry's severity.
	 *
	 * @param entry - the entry to add to status object.
	 */
	public void addEntry(GenerationStatusEntry entry){
		Assert.isNotNull(entry);
		_entries.add(entry);
		// One INFO entry added after a FATAL one leaves the status FATAL.
		_severity = Severity.max(_severity, entry.getSeverity());
	}
	
	/**
	 * Convenience wrapper around {@link GenerationStatus#addEntry(GenerationStatusEntry)}.
	 *
	 * @param severity - severity of the entry.
	 * @param msg - message to be associated with the entry.
	 */
	public void addEntry(Severity severity, String msg) {
			addEntry(severity,GenerationStatusEntry.NO_CODE,msg);
	}
	
	/**
	 * Convenience wrapper around {@link GenerationStatus#addEntry(GenerationStatusEntry)}
	 *
	 * @param severity - severity of the entry.
	 * @param code - associated code.
	 * @param msg - message to be associated with the entry. 
	 */
	public void addEntry(Severity severity, int code, String msg) {
			addEntry(new GenerationStatusEntry(severity, code, msg));
	}
	
	/**
	 * Convenience wrapper around {@link #addEntry(Severity, String)}
	 *
	 * @param msg - message to be associated with the entry. 
	 */
	public void addInfo(String msg) {
			addEntry(Severity.INFO, msg);
	}
	
	/**
	 * Convenience wrapper around {@link #addEntry(Severity, String)}.
	 *
	 * @param msg - message to be associated with the entry.
	 */
	public void addWarning(String msg) {
			addEntry(Severity.WARNING, msg);
	}

	/**
	 * Convenience wrapper around {@link #addEntry(Severity, String)}.
	 *
	 * @param msg - message to be associated with the entry.
	 */
	public void addError(String msg) {
			addEntry(Severity.ERROR, msg);
	}

	/**
	 * Convenience wrapper around {@link #addEntry(Severity, String)}.
	 *
	 * @param msg - message to be associated with the entry.
	 */
	public void addFatalError(String msg) {
			addEntry(Severity.FATAL, msg);
	}
	
	/**
	 * Merge the contents of the passed in GenerationStatus with this one. 
	 * The severity is updated based on the severity of the {@link GenerationStatus} object being merged.
	 *
	 * @param other - the status to merge into this one; ignored if null.
	 */
	public void merge(GenerationStatus other){
		if (other==null){
			return;
		}
		
		// Copies the other status's entries at this moment; later changes to the other status are
		// not seen.
		_entries.addAll(other.getEntries());
		_severity = Severity.max(_severity, other.getSeverity());
	}
	
}
