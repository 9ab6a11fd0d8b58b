// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree.config;

/** The node types that may be added below a node. */
public final class AddableChildrenConfig {

    private AddableChildrenConfig() {
    }

    /** None. */
    public static AddableChildrenConfig empty() {
        return new AddableChildrenConfig();
    }
}
