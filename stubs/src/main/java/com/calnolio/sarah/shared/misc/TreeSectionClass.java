// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

/** The sections that show the model trees, one per tree. */
public final class TreeSectionClass {

    private TreeSectionClass() {
    }

    /** The key of the section that shows the tree. */
    public static String createSectionKey(long treeOID) {
        return "treeSection_" + treeOID;
    }
}
