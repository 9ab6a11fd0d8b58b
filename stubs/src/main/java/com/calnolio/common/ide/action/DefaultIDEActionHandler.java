// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import ln.base_data.num.Int32;

/** The IDE's actions and whether the program has changed since it was last saved. */
public class DefaultIDEActionHandler {

    private int changes;
    private int savePoint;

    public void initializeActions(IDEContext ideContext) {
    }

    public Int32 getBaseRevisionNumber() {
        return Int32.NIL;
    }

    public boolean hasUnsavedChanges() {
        return changes != savePoint;
    }

    public void markSavePoint() {
        savePoint = changes;
    }

    /** Stand-in internal: the IDE panel tells each edit. */
    public void changed() {
        changes++;
    }
}
