// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.sections.project;

import java.util.Map;

import ln.base_data.DataContainer;

/** What a program edited in the IDE learns of its place in the model: its script OID and modules. */
public final class SummaClientSystemVariableInformation {

    private final DataContainer scriptOID;
    private final Map<?, ?> moduleMap;

    private SummaClientSystemVariableInformation(DataContainer scriptOID, Map<?, ?> moduleMap) {
        this.scriptOID = scriptOID;
        this.moduleMap = moduleMap;
    }

    public static final class SummaClientSystemVariableInformationBuilder {

        private DataContainer scriptOID;
        private Map<?, ?> moduleMap = Map.of();

        public SummaClientSystemVariableInformationBuilder setScriptOID(DataContainer scriptOID) {
            this.scriptOID = scriptOID;
            return this;
        }

        public SummaClientSystemVariableInformationBuilder setModuleMap(Map<?, ?> moduleMap) {
            this.moduleMap = moduleMap;
            return this;
        }

        public SummaClientSystemVariableInformation build() {
            return new SummaClientSystemVariableInformation(scriptOID, moduleMap);
        }
    }
}
