// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.useraction.UserActionList;

/** Decides what clicks and the context menu of a table do. */
public interface LNTableControlModel {

    /** Whether a single click on the cell (row -1: a column label) is handed to userInteracted. */
    default boolean isSingleClickInteractable(int row, int column) {
        return false;
    }

    /** The context menu at the selection. */
    default UserActionList getUserActionList(LNTableContext context) {
        return UserActionList.EMPTY_USER_ACTION_LIST;
    }

    default void userInteracted(LNTableUserInteractionEvent event) {
    }
}
