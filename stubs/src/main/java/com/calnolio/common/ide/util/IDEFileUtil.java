// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.util;

public final class IDEFileUtil {

    public static final String EXTENSION_LNPRG = ".lnprg";

    private IDEFileUtil() {
    }

    /** The name without the given extension, where it ends with it. */
    public static String removeExtension(String fileName, String extension) {
        return fileName.toLowerCase().endsWith(extension.toLowerCase()) ? fileName.substring(0, fileName.length() - extension.length()) : fileName;
    }
}
