// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

public class XOKCancelDialog extends XDialog {

    XOKCancelDialog(OKCancelDialogBuilder spec) {
        super(spec);
    }
}
