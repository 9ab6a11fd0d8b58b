// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.task;

public enum TaskState {
    OPEN, DONE
}
