// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model;

import com.calnolio.sarah.database.model.tree.Node;

import ln.xml.LNElement;

/** A folder of the workspace that holds trees and task projects. */
public abstract class AbstractFolder extends Node {

    protected AbstractFolder() {
    }

    protected AbstractFolder(LNElement element) {
        super(element);
    }
}
