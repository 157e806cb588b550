/*
 * Reports two XML fragments equal as soon as they match with whitespace removed, and only
 * otherwise falls back to the structural event comparison, returning its result unchanged.
 */
package oracle.eclipse.tools.common.services.appgen.compare;

import java.util.Comparator;

public class XMLCompareComposite implements Comparator<String>
{
    private static final WhitespaceCompare WHITE_SPACE_COMPARE = new WhitespaceCompare();
    private static final XMLStreamCompare XML_STREAM_COMPARE = new XMLStreamCompare();
    
    @Override
    public int compare(String o1, String o2)
    {
        if (WHITE_SPACE_COMPARE.compare(o1, o2) == 0)
            return 0;
        return XML_STREAM_COMPARE.compare(o1, o2);
    }
}
