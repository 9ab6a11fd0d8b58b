// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.java;

/** A node holding the source of a Java class. */
public interface JavaSourceCodeHolder {

    /** Told the outcome of each holder's compilation. */
    interface NotificationHelper {
        void compiled(JavaSourceCodeHolder holder, boolean valid);
    }

    NotificationHelper EMPTY_NOTIFICATION_HELPER = (holder, valid) -> { };

    String getJavaClassName();

    String getJavaSourceCode();
}
