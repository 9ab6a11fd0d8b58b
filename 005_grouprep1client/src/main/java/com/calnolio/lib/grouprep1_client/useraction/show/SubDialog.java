package com.calnolio.lib.grouprep1_client.useraction.show;

/**
 * A dialog that is opened from another dialog and registered with a SubDialogHolder. The holder can call its
 * repaintSubDialogs method to instruct all sub dialogs to repaint.
 */
public interface SubDialog {

    /**
     * Force a repaint of the dialog.
     */
    void repaintDialog();

}
