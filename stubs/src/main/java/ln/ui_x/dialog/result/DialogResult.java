// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog.result;

/** What a dialog ended with. */
public class DialogResult {

    private final boolean canceled;

    public DialogResult(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean wasDialogCanceled() {
        return canceled;
    }
}
