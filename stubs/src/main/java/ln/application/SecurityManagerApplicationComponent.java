// Stand-in for the host platform: only what this project calls.
package ln.application;

import java.util.HashSet;
import java.util.Set;

/** Keeps the commands allowed to run once; the stand-in host runs without a security manager. */
public final class SecurityManagerApplicationComponent {

    private static final Set<String> allowed = new HashSet<>();

    private SecurityManagerApplicationComponent() {
    }

    public static synchronized void allowSingleExecution(String command) {
        allowed.add(command);
    }
}
