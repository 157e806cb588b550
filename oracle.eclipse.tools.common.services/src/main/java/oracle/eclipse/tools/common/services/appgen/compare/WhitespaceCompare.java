/*
 * Orders two strings after StringUtil removes their whitespace, so texts that differ only in that
 * whitespace compare equal; a null source returns -1 without inspecting the other string.
 */
package oracle.eclipse.tools.common.services.appgen.compare;

import java.util.Comparator;

import oracle.eclipse.tools.common.services.util.StringUtil;

public class WhitespaceCompare implements Comparator<String>
{

    @Override
    public int compare(String source, String change)
    {
        if(source == null)
            return -1;
        String sContent = StringUtil.removeWhiteSpaces(source);
        String cContent = StringUtil.removeWhiteSpaces(change);
        return sContent.compareTo(cContent);
    }
}
