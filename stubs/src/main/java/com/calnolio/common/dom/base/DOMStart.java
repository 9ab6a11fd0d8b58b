// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

/** Starts a DOM tree read from a stream. */
public final class DOMStart {

    private DOMStart() {
    }

    /** Makes the tree's nodes known by identifier again; the stand-in's nodes tell their listeners directly. */
    public static void initListener(AbstractDOMRootNode<?> root, DOMExecutionContext context) {
        root.initNameSpace();
    }
}
