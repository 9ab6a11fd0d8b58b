// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import java.io.Serializable;

import calnolio.api.dashboard.fidataaccess.FICategory;

import com.calnolio.common.dom.script.elements.properties.Variable;

/** Which FI data a value source reads, and the variable that names its object. */
public class FICategoryContainer implements Serializable {

    private final FICategory category;
    private final Variable refNode;

    public FICategoryContainer(FICategory category, Variable refNode) {
        this.category = category;
        this.refNode = refNode;
    }

    public FICategory getFICategory() {
        return category;
    }

    public Variable getRefNode() {
        return refNode;
    }
}
