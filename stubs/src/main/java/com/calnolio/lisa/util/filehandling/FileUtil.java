// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.filehandling;

/** File name helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    /** The name with every character that a file name may not hold replaced by '_'. */
    public static String makeValidFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
