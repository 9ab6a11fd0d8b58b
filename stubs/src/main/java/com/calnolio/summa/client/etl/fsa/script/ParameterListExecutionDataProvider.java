// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.etl.fsa.script;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

import ln.base_data.other.UUID;

/** Gives the variables the values of a parameter list (parameters, or containers of them); others come from the provider it wraps. */
public class ParameterListExecutionDataProvider extends DOMVariableDataProvider {

    private final Map<UUID, Serializable> values = new HashMap<>();

    public ParameterListExecutionDataProvider(DOMVariableDataProvider parent, List<?> parameters) {
        super(parent);
        if (parameters != null) {
            for (Object parameter : parameters) {
                if (parameter instanceof ScriptParameterContainer) {
                    ((ScriptParameterContainer) parameter).getScriptParameterList().forEach(p -> values.put(p.getVariableID(), p.getValue()));
                } else if (parameter instanceof DOMParameter) {
                    values.put(((DOMParameter) parameter).getVariableID(), ((DOMParameter) parameter).getValue());
                }
            }
        }
    }

    @Override
    public Serializable getValue(UUID variableID) {
        return values.containsKey(variableID) ? values.get(variableID) : super.getValue(variableID);
    }
}
