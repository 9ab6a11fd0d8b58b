// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.transformers;

import java.io.Serializable;

import com.calnolio.lisa.datawrapper.data.InputDataRow;

import ln.xml.LNElement;

/** Fills an output column from an input column. */
public class OutputToInputMapping implements Serializable {

    private final String outputColumn;
    private String inputColumn;

    protected OutputToInputMapping(String outputColumn, String inputColumn) {
        this.outputColumn = outputColumn;
        this.inputColumn = inputColumn;
    }

    public String getOutputColumn() {
        return outputColumn;
    }

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Object getValue(InputDataRow row) {
        return inputColumn == null ? null : row.get(inputColumn);
    }

    public boolean isValid() {
        return inputColumn != null;
    }

    public LNElement getXMLElement(String name) {
        LNElement element = new LNElement(name);
        element.setAttribute("outputColumn", outputColumn);
        if (inputColumn != null) {
            element.setAttribute("inputColumn", inputColumn);
        }
        return element;
    }
}
