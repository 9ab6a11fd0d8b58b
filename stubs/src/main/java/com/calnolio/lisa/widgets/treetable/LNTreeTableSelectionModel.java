// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.widgets.table.SelectionVetoException;

/** The selection of a tree table; a listener may veto a change. */
public class LNTreeTableSelectionModel {

    private final List<LNTreeTableSelectionListener> listeners = new CopyOnWriteArrayList<>();
    private LNTreeTableSelection selection = LNTreeTableSelection.EMPTY;
    private Runnable onChange = () -> {
    };

    public LNTreeTableSelection getSelection() {
        return selection;
    }

    /** A null selection counts as empty; the table shows the selected rows. */
    public void setSelection(LNTreeTableSelection newSelection, boolean scrollToVisible, boolean focus) {
        LNTreeTableSelection next = newSelection == null ? LNTreeTableSelection.EMPTY : newSelection;
        LNTreeTableSelectionEvent event = new LNTreeTableSelectionEvent(selection, next);
        try {
            for (LNTreeTableSelectionListener listener : listeners) {
                listener.selectionWillChange(event);
            }
        } catch (SelectionVetoException e) {
            return;
        }
        selection = next;
        onChange.run();
        listeners.forEach(l -> l.selectionChanged(event));
    }

    public void addSelectionListener(LNTreeTableSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(LNTreeTableSelectionListener listener) {
        listeners.remove(listener);
    }

    void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private int selectionPolicy;

    /** How many nodes may be selected (the host's policy constants; 1: one). */
    public void setSelectionPolicy(int policy) {
        this.selectionPolicy = policy;
    }
}
