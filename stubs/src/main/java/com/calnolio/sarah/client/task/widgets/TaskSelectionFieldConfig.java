// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task.widgets;

/** Which tasks a task selection field offers. */
public enum TaskSelectionFieldConfig {
    FOLDERS_OR_NULL
}
