// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;

import ln.base_data.other.UUID;

/** A variable of a formula or rule: its name, the node whose value it reads and the dimension elements chosen. */
public class VariableDelegate implements Serializable {

    private final String variableName;
    private DataTypeHolder delegateNode;
    private final Map<UUID, DimensionElementElement> selectedDimensionElementMap = new HashMap<>();

    public VariableDelegate(String variableName, DataTypeHolder delegateNode) {
        this.variableName = variableName;
        this.delegateNode = delegateNode;
    }

    public String getVariableName() {
        return variableName;
    }

    /** Null where the node is gone. */
    public DataTypeHolder getDelegateNode() {
        return delegateNode;
    }

    /** The element chosen per dimension, by the dimension's id. */
    public Map<UUID, DimensionElementElement> getSelectedDimensionElementMap() {
        return selectedDimensionElementMap;
    }

    public void setDelegateNode(DataTypeHolder delegateNode) {
        this.delegateNode = delegateNode;
    }
}
