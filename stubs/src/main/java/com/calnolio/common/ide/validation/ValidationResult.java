// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.validation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

/** The messages of one node's validation, by state. */
public class ValidationResult {

    private final Map<IDENodeValidationState, List<Data>> messages = new EnumMap<>(IDENodeValidationState.class);

    void add(IDENodeValidationState state, Data message) {
        messages.computeIfAbsent(state, s -> new ArrayList<>()).add(message);
    }

    public List<Data> getValidationMessageTexts(IDENodeValidationState state) {
        return messages.getOrDefault(state, List.of());
    }
}
