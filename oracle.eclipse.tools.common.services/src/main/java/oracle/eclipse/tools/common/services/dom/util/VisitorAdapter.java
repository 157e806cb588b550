package oracle.eclipse.tools.common.services.dom.util;

/**
 *
 * A simple visitor adapter that allows iterating over a DOM model
 *
 */
public abstract class VisitorAdapter<ROOTTYPE, VISITNODETYPE, VISITORTYPE extends IVisitor<?>> {


    /**
     * Runs the visitor over the nodes this adapter selects.
     */
    public abstract void accept(VISITORTYPE visitor);

}
