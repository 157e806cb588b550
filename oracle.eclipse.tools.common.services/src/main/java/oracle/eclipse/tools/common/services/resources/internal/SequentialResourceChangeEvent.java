/*
 * Wraps either a workspace resource change event or a Java element change event in one record
 * tagged with a sequence number. Each constructor fills only one of the two change sets and leaves
 * the other null. isResourceEvent and isJavaEvent tell the two kinds apart by testing which field
 * is null. Ordering, hashing and equality rest on the sequence number alone, so two events with
 * the same number compare and hash alike whatever changes they carry.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.EventType;
import oracle.eclipse.tools.common.services.resources.IElementChange;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.jdt.core.ElementChangedEvent;

final class SequentialResourceChangeEvent extends EventObject
        implements ISequentialResourceChangeEvent {
    private static final long serialVersionUID = 1L;
    private final int sequenceNumber;
    private final EventType type;
    private final boolean markerOnly;
    private final Set<IResourceChange>      resourceChanges;
    private final Set<IElementChange>       javaChanges;
    
    public SequentialResourceChangeEvent(
            IResourceChangeEvent event, 
            int sequenceNumber, 
            Set<IResourceChange> changes,
            boolean markerOnly) {
        super(event);
        this.sequenceNumber = sequenceNumber;
        // The platform's integer event type is mapped into the shared EventType enum, so consumers
        // see one type vocabulary for both kinds of event.
        this.type = EventType.fromIResourceChangeEventType(event.getType());
        this.resourceChanges = changes;
        // A null Java change set is what marks this as a resource event; isJavaEvent and
        // getElementChanges depend on it.
        this.javaChanges = null;
        this.markerOnly = markerOnly;
    }
    
    public SequentialResourceChangeEvent(
            ElementChangedEvent event,
            int sequenceNumber, 
            Set<IElementChange> changes) {
        super(event);
        this.sequenceNumber = sequenceNumber;
        this.type = EventType.fromJavaChangeEventType(event.getType());
        this.resourceChanges = null;
        this.javaChanges = changes;
        // Java element events are always reported as not marker-only.
        this.markerOnly = false;
    }
    
    public EventType getType() {
        return type;
    }

    @Override
    public boolean isMarkerOnly() {
        return markerOnly;
    }

    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public Set<IResourceChange> getResourceChanges() {
        // Returns a read-only view of the set passed in, not a copy, so later additions to that
        // set still show through; gives null for a Java event.
        return resourceChanges == null ? null : Collections.unmodifiableSet( resourceChanges );
    }
    
    public Set<IElementChange> getElementChanges() {
        return javaChanges == null ? null : Collections.unmodifiableSet( javaChanges );
    }
    
    @Override
    public boolean isResourceEvent() {
        return resourceChanges != null;
    }

    @Override
    public boolean isJavaEvent() {
        return javaChanges != null;
    }
    
    /**
     * Compares the numbers directly instead of subtracting them, so extreme values cannot
     * overflow; for example, 5 against 3 gives 1 and 3 against 5 gives -1.
     */
    public int compareTo( ISequentialResourceChangeEvent other ) {
        return this.sequenceNumber > other.getSequenceNumber() ? 1 
             : this.sequenceNumber == other.getSequenceNumber() ? 0
             : -1;
    }
    
    public int hashCode() {
        return this.sequenceNumber;
    }
    
    /**
     * Only another SequentialResourceChangeEvent can be equal, so a WorkspaceLoadEvent is never
     * equal even though the interface also orders it.
     */
    public boolean equals( Object other ) {
        if ( other instanceof SequentialResourceChangeEvent ) {
            int otherSequenceNumber = ((SequentialResourceChangeEvent)other).sequenceNumber;
            
            return otherSequenceNumber == this.sequenceNumber;
        }
        else {
            return false;
        }
    }
}
