// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import ln.base_data.other.UUID;

/** A node of a DOM tree, by its id. */
public interface DOMNode {

    UUID getElementID();

    /** The node's id (the same as its element id). */
    UUID getUUID();

    DOMNode getParent();
}
