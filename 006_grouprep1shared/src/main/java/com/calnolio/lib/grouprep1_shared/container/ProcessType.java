package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * An enumeration of all the available process types for a task node.
 *
 */
public enum ProcessType {
    /**
     * Names are German UIName literals. toString and the task names show them through the display
     * format context.
     */
    COLLECT(UIName.DE("Erfassen")),
    APPROVE(UIName.DE("Freigeben")),
    SEND(UIName.DE("Senden"));

    /** the name of the enum */
    private final UIName nameData;

    /**
     * Creates a enum constant with the given parameters.
     *
     * @param name the name data of the enum constant
     */
    ProcessType(@NotNull UIName name) {
        this.nameData = name;

    }

    /**
     * Returns the {@link UIName name data} of the enum constant.
     *
     * @return the {@link UIName name data}
     */
    public @NotNull
    UIName getNameData() {
        return nameData;
    }

    @Override
    public String toString() {
        // Yields display text, not the constant name. Use name() where a stable identifier is
        // needed.
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }
}
