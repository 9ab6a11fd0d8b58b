// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

public class ModuleContainer implements Serializable {

    private UUID id;
    private Name name;
    private Bool readOnly;

    public ModuleContainer(UUID id, Name name, Bool readOnly) {
        this.id = id;
        this.name = name;
        this.readOnly = readOnly;
    }

    public UUID getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public Bool isReadOnly() {
        return readOnly;
    }

    public static ModuleContainer createCopy(ModuleContainer container) {
        return new ModuleContainer(container.id, container.name, container.readOnly);
    }

    /** Modules are the same where their ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleContainer && ((ModuleContainer) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void setReadOnly(Bool readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
