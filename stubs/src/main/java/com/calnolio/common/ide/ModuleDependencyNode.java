// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.Serializable;
import java.util.Set;

import ln.base_data.other.UUID;

public class ModuleDependencyNode implements Serializable {

    private ModuleContainer module;
    private Set<UUID> dependencies;

    /** The module and the ids of the modules it depends on. */
    public ModuleDependencyNode(ModuleContainer module, Set<UUID> dependencies) {
        this.module = module;
        this.dependencies = dependencies;
    }

    public ModuleContainer getModule() {
        return module;
    }

    public Set<UUID> getDependencies() {
        return dependencies;
    }
}
