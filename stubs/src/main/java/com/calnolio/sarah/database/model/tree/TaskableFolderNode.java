// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

/** A folder whose nodes may get tasks of a task project. */
public class TaskableFolderNode extends FolderNode {

    public TaskableFolderNode() {
        super(Name.NIL);
    }

    @Override
    public Symbol getSymbol() {
        return getSetSymbol() == null ? super.getSymbol() : getSetSymbol();
    }
}
