package oracle.eclipse.tools.common.services.appgen.refactoring;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;

/**
 * Arguments for a generation. The arguments implementation is needed but its usage is optional.
 */
public class GenerationRefactoringArguments extends RefactoringArguments
{
    /**
     * Access goes only through the synchronized put and get, so participants sharing one instance
     * see a consistent map.
     */
    private Map<String, Object> sharedMap = new HashMap<String, Object>();

    public synchronized void put( String key, Object object )
    {
        sharedMap.put( key, object );
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public synchronized Object get( String key )
    {
        return sharedMap.get( key );
    }
}
