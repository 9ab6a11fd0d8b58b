// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.xml.LNElement;

/** A node of a script. */
public abstract class ScriptElement extends AbstractDOMNode {

    protected ScriptElement() {
    }

    protected ScriptElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }
}
