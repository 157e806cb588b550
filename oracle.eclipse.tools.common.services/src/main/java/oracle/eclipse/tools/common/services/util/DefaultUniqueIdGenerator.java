/*
 * Builds identifiers that avoid a given collection of existing ones, and gathers existing
 * attribute values from a DOM subtree to supply that collection; before a counter is appended,
 * base names have spaces and some punctuation turned into underscores.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultUniqueIdGenerator
{
    private static char[] badChars = new char[] {' ', '&', '$', '/', '-'};

    /**
     * Replaces each space, ampersand, dollar, slash and hyphen with an underscore, e.g. "my btn-2"
     * becomes "my_btn_2".
     */
    private static String cleanUpObjectId( final String sValue )
    {
        String sNewValue = sValue;
        for ( int i=0; i < badChars.length; i++ )
        {
            if ( sNewValue.indexOf( badChars[i] ) != -1 )
                sNewValue = sNewValue.replace( badChars[i], '_' );
        }
        return sNewValue;
    }

    /**
     * The result always ends in a counter of at least 1, e.g. ids {"my_btn1"} with base "my btn"
     * returns "my_btn2".
     */
    public String generateUniqueId( final Collection<String> ids, final String baseName )
    {
        int nIndex = 1;
        String sControlName = baseName;
        String sBaseControlName = cleanUpObjectId( sControlName );
        String sValue = sBaseControlName+nIndex;

        while ( ids.contains( sValue ) )
        {
            if ( nIndex > 0 )
                sValue = sBaseControlName+nIndex;
            else
                sValue = sBaseControlName;
            nIndex++;
        }

        return sValue;
    }

    public Set<String> getIDs(Element element)
    {
        return getAttributes(element, "id");
    }

    public Set<String> getAttributes(Element element, String attr)
    {
        Set<String> ids = new HashSet<String>();
        if ( element != null )
        {
            // Matches every descendant element but not the element itself, so the root's own
            // attribute is not collected; duplicate values collapse in the set.
            NodeList nodes = element.getElementsByTagName("*");
            int size = nodes.getLength();
            for ( int i=0; i < size; i++ )
            {
                Node node = nodes.item(i);
                if ( node.getNodeType() == Node.ELEMENT_NODE)
                {
                    String idValue = ((Element)node).getAttribute(attr);
                    if (idValue != null && !idValue.isEmpty())
                        ids.add(idValue);
                }
            }
        }
        else
        {
            return Collections.emptySet();
        }
        return ids;
    }
}
