// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.VariableDelegate;

/** A rule over the values of instance documents; its texts are properties, its variables name the values. */
public class RuleElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder {

    private final List<VariableDelegate> variableDelegates = new ArrayList<>();

    public List<VariableDelegate> getVariableDelegates() {
        return variableDelegates;
    }

    public boolean isValidateAgainstEachRow() {
        return property("keyValidateAgainstEachRow", false);
    }

    public boolean isActivated() {
        return property("keyActivated", true);
    }
}
