// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.util;

public final class InternalIDEUtil {

    private InternalIDEUtil() {
    }

    /** Characters a Java identifier may not hold become '_'; a leading digit gets one before it. */
    public static String convertToJavaIdentifier(String name) {
        StringBuilder identifier = new StringBuilder();
        for (char c : name.toCharArray()) {
            identifier.append(identifier.length() == 0 ? (Character.isJavaIdentifierStart(c) ? c : Character.isJavaIdentifierPart(c) ? "_" + c : "_")
                    : (Character.isJavaIdentifierPart(c) ? c : '_'));
        }
        return identifier.length() == 0 ? "_" : identifier.toString();
    }
}
