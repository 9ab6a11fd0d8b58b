package com.calnolio.lib.grouprep1_client.useraction.show;

/**
 * Each dialog which opens a sub dialog should implement this to keep track of all sub dialogs currently open.
 */
public interface SubDialogHolder {

    /**
     * Whenever a new sub dialog is shown, it must register itself with this method, so that it can be repainted when
     * repaintSubDialogs is executed.
     */
    void addSubDialog(SubDialog subDialog);

    /**
     * Whenever a sub dialog is closed, it must unregister itself with this method, so that it is no longer repainted
     * when repaintSubDialogs is executed.
     */
    void removeSubDialog(SubDialog subDialog);

    /**
     * Force a repaint of all registered sub dialogs.
     */
    void repaintSubDialogs();
}
