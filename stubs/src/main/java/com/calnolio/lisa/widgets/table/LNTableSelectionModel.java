// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The selection of a table; listeners may refuse a change before it happens. */
public class LNTableSelectionModel {

    private LNTableSelection selection = new LNTableSelection(new int[0]);
    private final List<LNTableSelectionListener> listeners = new CopyOnWriteArrayList<>();

    public LNTableSelection getSelection() {
        return selection;
    }

    /** Changes the selection unless a listener refuses it. */
    public void setSelection(LNTableSelection newSelection, boolean scrollToVisible, boolean focus) {
        LNTableSelectionEvent event = new LNTableSelectionEvent(this, newSelection);
        for (LNTableSelectionListener listener : listeners) {
            try {
                listener.selectionWillChange(event);
            } catch (SelectionVetoException veto) {
                return;
            }
        }
        selection = newSelection;
        listeners.forEach(l -> l.selectionChanged(event));
    }

    public void addSelectionListener(LNTableSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(LNTableSelectionListener listener) {
        listeners.remove(listener);
    }
}
