// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.taxonomy.VariableDelegate;

/** A dimension element computed by a formula over other elements. */
public class FormulaDimensionElementElement extends DimensionElementElement {

    private final FormulaContainer formulaContainer = new FormulaContainer();

    public FormulaContainer getFormulaContainer() {
        return formulaContainer;
    }

    /** The formula's text by key and the variables it uses. */
    public static class FormulaContainer implements Serializable {

        private final Map<String, Object> values = new HashMap<>();
        private final List<VariableDelegate> variableDelegateList = new ArrayList<>();

        public Object getValue(String key) {
            return values.get(key);
        }

        public void setValue(DOMExecutionContext context, String key, Object value) {
            values.put(key, value);
        }

        public List<VariableDelegate> getVariableDelegateList() {
            return variableDelegateList;
        }
    }
}
