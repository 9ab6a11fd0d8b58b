// Stand-in for the host platform: only what this project calls.
package ln.application;

import ln.application.cache.ApplicationCache;

/** The running application. */
public final class Application {

    private static final ApplicationCache CACHE = new ApplicationCache();

    private Application() {
    }

    public static ApplicationCache getApplicationCache() {
        return CACHE;
    }
}
