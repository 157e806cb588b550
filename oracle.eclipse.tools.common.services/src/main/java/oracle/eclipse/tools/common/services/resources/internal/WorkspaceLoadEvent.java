/*
 * Simulates a workspace load by recording, at construction time, one ResourceChange per project in
 * the workspace root. It reports itself as a LOAD resource event with sequence number -1 and no
 * element changes. It also keeps the event that caused it and a save number supplied by the
 * caller. compareTo places it before any event that is not a load event and ties it with other
 * load events.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.EventType;
import oracle.eclipse.tools.common.services.resources.IElementChange;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/** A change event simulating a workspace load, reporting a change for every project in the workspace */
public class WorkspaceLoadEvent implements ISequentialResourceChangeEvent {
    private final Set<IResourceChange> changes;
    private final ISequentialResourceChangeEvent source;
    private final int saveNumber;
    
    public WorkspaceLoadEvent( final ISequentialResourceChangeEvent source, final int saveNumber ) {
        // A HashSet, so the projects' order is not kept.
        changes = new HashSet<IResourceChange>();
        
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Projects are read only once, so projects created after construction are not in the
        // event.
        for ( final IProject project : root.getProjects() ) {
            changes.add( new ResourceChange( project ) );
        }
        
        this.source = source;
        this.saveNumber = saveNumber;
    }
    
    @Override
    public int compareTo( final ISequentialResourceChangeEvent o ) {
        // Returns -1 against every other kind of event whatever that event's number is, so a load
        // event sorts ahead of all sequential events.
        return o instanceof WorkspaceLoadEvent ? 0 : -1;
    }
    
    @Override
    public EventType getType() {
        return EventType.LOAD;
    }
    
    @Override
    public boolean isMarkerOnly() {
        return false;
    }
    
    @Override
    public int getSequenceNumber() {
        return -1;
    }
    
    @Override
    public Set<IResourceChange> getResourceChanges() {
        return Collections.unmodifiableSet( changes );
    }
    
    @Override
    public ISequentialResourceChangeEvent getSource() {
        return source;
    }
    
    public int getSaveNumber() {
        return saveNumber;
    }
    
    @Override
    public Set<IElementChange> getElementChanges() {
        // Returns an empty set rather than null, although isJavaEvent is false.
        return Collections.emptySet();
    }
    
    @Override
    public boolean isResourceEvent() {
        return true;
    }
    
    @Override
    public boolean isJavaEvent() {
        return false;
    }
}
