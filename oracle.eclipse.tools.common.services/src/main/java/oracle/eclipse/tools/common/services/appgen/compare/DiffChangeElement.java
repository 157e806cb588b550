package oracle.eclipse.tools.common.services.appgen.compare;

import org.eclipse.jface.text.Position;

/**
 * Basic implementation of the IDiffChange
 */
public class DiffChangeElement implements IDiffChange
{
    /**
     * All four values are stored as passed; null is not rejected.
     */
    private final Position sourcePosition;
    private final Position changePosition;
    private final String content;
    private final ChangeType change;

    /**
     * Returns instance of the IDiffChange
     * @param sourcePosition Position of the change in the source content
     * @param changePosition Position of the change in the changed content
     * @param content the changed content
     * @param changeType the change type
     */
    public DiffChangeElement(Position sourcePosition, Position changePosition, String content, ChangeType changeType)
    {
        // Positions are kept by reference, so a caller changing a Position afterwards also changes
        // what this element reports.
        this.sourcePosition = sourcePosition;
        this.changePosition = changePosition;
        this.content = content;
        this.change = changeType;
    }

    @Override
    public Position getSourcePosition()
    {
        return sourcePosition;
    }

    @Override
    public Position getChangePosition()
    {
        return changePosition;
    }

    @Override
    public String getChangeContent()
    {
        return content;
    }

    @Override
    public ChangeType getChangeType()
    {
        return change;
    }
}
