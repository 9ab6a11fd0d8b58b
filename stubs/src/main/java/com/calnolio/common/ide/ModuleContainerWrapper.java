// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import ln.base_data.other.Bool;

/** A module of a list the user edits: its read-only flag may be set, the wrapped module stays. */
public class ModuleContainerWrapper extends ModuleContainer {

    private final ModuleContainer wrapped;
    private Bool readOnly;

    public ModuleContainerWrapper(ModuleContainer wrapped) {
        super(wrapped.getId(), wrapped.getName(), wrapped.isReadOnly());
        this.wrapped = wrapped;
        this.readOnly = wrapped.isReadOnly();
    }

    public static ModuleContainerWrapper createCopy(ModuleContainerWrapper wrapper) {
        ModuleContainerWrapper copy = new ModuleContainerWrapper(wrapper.wrapped);
        copy.readOnly = wrapper.readOnly;
        return copy;
    }

    public ModuleContainer getWrappedContainer() {
        return wrapped;
    }

    @Override
    public Bool isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(Bool readOnly) {
        this.readOnly = readOnly;
    }
}
