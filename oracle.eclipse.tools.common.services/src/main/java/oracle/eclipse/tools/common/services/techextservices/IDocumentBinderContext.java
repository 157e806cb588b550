/*
 * Map from keys to string values of binder settings; ADD_PREFIX is the only key defined.
 */
package oracle.eclipse.tools.common.services.techextservices;

import java.util.Map;

public interface IDocumentBinderContext {
    enum Key {
        ADD_PREFIX
    };

    String get(Key key);

    String put(Key key, String value);

    Map<Key, String> getValuesMap();
}
