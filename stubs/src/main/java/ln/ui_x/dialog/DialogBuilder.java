// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

import com.calnolio.lisa.ui.UIContext;

public abstract class DialogBuilder {

    public static OKCancelDialogBuilder forOKCancel(UIContext context) {
        return new OKCancelDialogBuilder().owner(context);
    }
}
