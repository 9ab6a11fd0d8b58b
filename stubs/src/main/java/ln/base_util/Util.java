// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.util.Objects;

public final class Util {

    private Util() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
