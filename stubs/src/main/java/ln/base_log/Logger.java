// Stand-in for the host platform: only what this project calls.
package ln.base_log;

import java.util.logging.Level;

import ln.base_data.Data;

/** Hands on to java.util.logging, one logger per category. */
public final class Logger {

    private Logger() {
    }

    private static void log(Level level, String category, Object message, Throwable t) {
        java.util.logging.Logger.getLogger(category).log(level, String.valueOf(message), t);
    }

    public static void info(Data message) {
        log(Level.INFO, "ln", message, null);
    }

    public static void fatal(Data message) {
        log(Level.SEVERE, "ln", message, null);
    }

    public static void info(String category, Data message, Throwable t) {
        log(Level.INFO, category, message, t);
    }

    public static void info(String category, Data message) {
        log(Level.INFO, category, message, null);
    }

    public static void fatal(Data message, Throwable t) {
        log(Level.SEVERE, "ln", message, t);
    }

    public static void fatal(Throwable t) {
        t.printStackTrace();
    }
}
