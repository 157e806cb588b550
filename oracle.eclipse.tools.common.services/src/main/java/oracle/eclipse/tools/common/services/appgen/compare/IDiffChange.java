package oracle.eclipse.tools.common.services.appgen.compare;

import org.eclipse.jface.text.Position;

/**
 * Interface to the comparison of two contents.
 */
public interface IDiffChange
{
    /** Constants enum for the change type */
    public static enum ChangeType
    {
        /**
         * ADDITION adds content, REPLACE swaps it and DELETE removes it; getChangeContent carries
         * the added or replacement text.
         */
        ADDITION,
        REPLACE,
        DELETE
    };

    /**
     * Returns position of the changed element in the source content
     * @return
     */
    Position getSourcePosition();

    /**
     * Returns position of the changed element in the changed content
     * @return
     */
    Position getChangePosition();


    /**
     * Returns a content of the change element
     *
     * @return
     */
    String getChangeContent();

    /**
     * Returns type of the change
     * @return
     */
    ChangeType getChangeType();
}
