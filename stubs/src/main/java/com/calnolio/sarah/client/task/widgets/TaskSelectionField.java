// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.SelectionField;

/** Picks a task folder of the host's task tree. */
public class TaskSelectionField extends SelectionField<Object> {

    private TaskSelectionFieldConfig config;

    public void initSelectionField(UIContext context, TaskSelectionFieldConfig config) {
        this.config = config;
        addItem(null);
    }
}
