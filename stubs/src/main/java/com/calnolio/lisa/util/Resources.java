// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** The row formats of tree rows. */
public final class Resources {

    public static final int FORMAT_CONTENT_BLUE = 1;
    public static final int FORMAT_FOLDER_4_STANDARD = 2;
    public static final int FORMAT_FOLDER_4_STANDARD_BOLD = 3;
    public static final int FORMAT_WARNING = 4;
    public static final int FORMAT_FOLDER_1_BLUE = 5;

    private Resources() {
    }
}
