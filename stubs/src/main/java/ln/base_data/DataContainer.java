// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.Serializable;

/** Holds one data value. */
public final class DataContainer implements Serializable {

    private final Data data;

    public DataContainer(Data data) {
        this.data = data;
    }
}
