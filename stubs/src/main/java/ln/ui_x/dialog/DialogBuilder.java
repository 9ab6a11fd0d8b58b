// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

import com.calnolio.lisa.ui.UIContext;

public abstract class DialogBuilder {

    public static OKCancelDialogBuilder forOKCancel(UIContext context) {
        return new OKCancelDialogBuilder().owner(context);
    }

    /** A dialog without OK and Cancel: its content brings its own buttons. */
    public static SimpleDialogBuilder forSimple(UIContext context) {
        return new SimpleDialogBuilder().owner(context);
    }

    public abstract DialogBuilder minimumSize(int width, int height);

    public abstract XDialog create();
}
