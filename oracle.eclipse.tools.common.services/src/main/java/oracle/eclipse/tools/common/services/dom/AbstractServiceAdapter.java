package oracle.eclipse.tools.common.services.dom;

/**
 * Simple marker abstract class that enforces using this base for implementing a service adapter.
 * 
 */
public abstract class AbstractServiceAdapter extends AbstractNodeAdapter {

}
