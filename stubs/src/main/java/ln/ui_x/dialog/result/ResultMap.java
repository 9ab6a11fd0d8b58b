// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog.result;

import java.util.HashMap;
import java.util.Map;

/** A dialog's values by key. */
public class ResultMap<K> extends DialogResult {

    private final Map<K, Object> values = new HashMap<>();

    public ResultMap(boolean canceled) {
        super(canceled);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(K key) {
        return (T) values.get(key);
    }

    public void set(K key, Object value) {
        values.put(key, value);
    }
}
