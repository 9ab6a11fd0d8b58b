// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

import java.awt.Component;
import java.util.function.Consumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.ui_data.geom.Size;

/** Builds a modal dialog with OK and Cancel around a content. */
public class OKCancelDialogBuilder extends DialogBuilder {

    Object owner;
    String title = "";
    Component content;
    Consumer<Runnable> onCommit = Runnable::run;
    Function<XDialog, Size> minimumSize;
    boolean cancelHidden;

    public OKCancelDialogBuilder owner(Object owner) {
        this.owner = owner;
        return this;
    }

    public OKCancelDialogBuilder title(Data title) {
        this.title = title.toString();
        this.titleData = title;
        return this;
    }

    public OKCancelDialogBuilder content(Component content) {
        this.content = content;
        return this;
    }

    /** The committer runs the given closing step only where the input is valid. */
    public OKCancelDialogBuilder onCommit(Consumer<Runnable> committer) {
        this.onCommit = committer;
        return this;
    }

    public OKCancelDialogBuilder minimumSizeFunction(Function<XDialog, Size> minimumSize) {
        this.minimumSize = minimumSize;
        return this;
    }

    public OKCancelDialogBuilder cancelButtonHidden() {
        this.cancelHidden = true;
        return this;
    }

    public XOKCancelDialog create() {
        return new XOKCancelDialog(this);
    }
    String okText = "OK";
    Consumer<Runnable> onShow;
    Consumer<Runnable> onCancel = Runnable::run;

    public OKCancelDialogBuilder okayButtonText(Data text) {
        this.okText = text.toString();
        return this;
    }

    /** Runs before the dialog shows, with the showing as its argument. */
    public OKCancelDialogBuilder onShow(Consumer<Runnable> onShow) {
        this.onShow = onShow;
        return this;
    }

    /** Runs on Cancel, with the closing as its argument. */
    public OKCancelDialogBuilder onCancel(Consumer<Runnable> onCancel) {
        this.onCancel = onCancel;
        return this;
    }
    ln.base_data.Data titleData = ln.base_data.text.Text.NIL;
    Runnable onClose;
    boolean buttonsHidden;

    public OKCancelDialogBuilder minimumSize(int width, int height) {
        this.minimumSize = dialog -> ln.ui_data.geom.Size.valueOf(width, height);
        return this;
    }
    Function<XDialog, Size> maximumSize;
    ln.ui_x.XComponent focusedComponent;

    /** The largest size the dialog may take. */
    public OKCancelDialogBuilder maximumSizeFunction(Function<XDialog, Size> maximumSize) {
        this.maximumSize = maximumSize;
        return this;
    }

    /** The component that has the focus when the dialog shows. */
    public OKCancelDialogBuilder focusedComponentOnShow(ln.ui_x.XComponent component) {
        this.focusedComponent = component;
        return this;
    }
}
