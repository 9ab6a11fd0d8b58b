// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;

import ln.imdb.IMDB;

/** Picks a task folder of the host's task tree: none, or a task project folder of the database. */
public class TaskSelectionField extends SelectionField<Object> {

    private TaskSelectionFieldConfig config;

    public void initSelectionField(UIContext context, TaskSelectionFieldConfig config) {
        this.config = config;
        addItem(null);
        try {
            for (Object folder : IMDB.current().read(() -> IMDB.current().getObjects().stream().filter(TaskProjectFolder.class::isInstance)
                    .map(TaskProjectFolder.class::cast).filter(f -> !f.isDeleted(null)).map(TaskProjectFolder::createTreeDataNode).toList())) {
                addItem(folder);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
