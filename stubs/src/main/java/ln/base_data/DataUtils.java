// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import ln.base_data.other.UUID;

public final class DataUtils {

    private DataUtils() {
    }

    public static UUID createUUID() {
        return UUID.TYPE.valueOf(java.util.UUID.randomUUID());
    }
}
