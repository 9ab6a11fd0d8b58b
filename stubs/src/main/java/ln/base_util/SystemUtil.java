// Stand-in for the host platform: only what this project calls.
package ln.base_util;

/** The running OS, from the os.name property. */
public final class SystemUtil {

    private SystemUtil() {
    }

    private static String os() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isWindows() {
        return os().startsWith("windows");
    }

    public static boolean isMac_OS_X() {
        return os().startsWith("mac");
    }

    public static boolean isLinux() {
        return os().startsWith("linux");
    }
}
