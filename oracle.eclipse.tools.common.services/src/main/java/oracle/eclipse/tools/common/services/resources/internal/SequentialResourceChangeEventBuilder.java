/*
 * Collects the changes belonging to one platform event and then produces a
 * SequentialResourceChangeEvent from them. The constructor that was used decides the kind of
 * event: build makes a resource event when a resource event was given, and a Java event otherwise.
 * The markers-only flag starts true and can only be cleared, either by a non-null resource or by a
 * resource change whose flags are anything other than exactly MARKERS. Changes are kept in
 * insertion order, and duplicates are dropped.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.IElementChange;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IJavaElementDelta;

final class SequentialResourceChangeEventBuilder {
    private final int sequenceNumber;
    
    private final IResourceChangeEvent          resourceEvent;
    private final ElementChangedEvent           javaEvent;
    
    private final Set<IResourceChange>          resourceChanges  = new LinkedHashSet<IResourceChange>();
    private final Set<IElementChange>           javaChanges      = new LinkedHashSet<IElementChange>();
    
    /**
     * Starts true, so a resource event that receives no resource and no changes is built as
     * marker-only.
     */
    private boolean                             markersOnly      = true;
    
    SequentialResourceChangeEventBuilder( final IResourceChangeEvent event, final int sequenceNumber ) {
        this.resourceEvent = event;
        this.javaEvent = null;
        this.sequenceNumber = sequenceNumber;
    }
    
    SequentialResourceChangeEventBuilder( final ElementChangedEvent event, final int sequenceNumber ) {
        this.javaEvent = event;
        this.resourceEvent = null;
        this.sequenceNumber = sequenceNumber;
    }
    
    SequentialResourceChangeEventBuilder setResource( final IResource resource ) {
        // The &= means the flag can only fall from true to false; any non-null resource clears it
        // for good.
        markersOnly &= resource == null;
        return this;
    }
    
    SequentialResourceChangeEventBuilder setDelta( final IResourceDelta delta ) {
        return this;
    }
    
    SequentialResourceChangeEventBuilder setDelta( final IJavaElementDelta javaDelta ) {
        return this;
    }
    
    SequentialResourceChangeEventBuilder addResourceChange( final IResourceChange resourceChange ) {
        this.resourceChanges.add( resourceChange );
        // Still markers-only only if this change carries nothing but the MARKERS flag
        if ( markersOnly ) {
            // Example: flags {MARKERS} keep it true, while flags {MARKERS, CONTENT} have size 2
            // and clear it; because of the guard, later marker-only changes cannot set it back.
            markersOnly = resourceChange.getFlags().size() == 1
                    && resourceChange.getFlags().contains( IResourceChange.FLAG.MARKERS );
        }
        return this;
    }
    
    SequentialResourceChangeEventBuilder addElementChange( final IElementChange elementChange ) {
        this.javaChanges.add( elementChange );
        return this;
    }
    
    /**
     * The builder's own sets are handed over without copying, so changes added after build appear
     * in the event's views; markersOnly is not used for Java events.
     */
    ISequentialResourceChangeEvent build() {
        if ( resourceEvent != null ) {
            return new SequentialResourceChangeEvent( this.resourceEvent, this.sequenceNumber, this.resourceChanges, 
                    this.markersOnly );
        }
        else {
            return new SequentialResourceChangeEvent( this.javaEvent, this.sequenceNumber, this.javaChanges );
        }
    }
}
