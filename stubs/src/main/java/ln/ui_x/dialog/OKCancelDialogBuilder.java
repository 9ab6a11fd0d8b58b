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

    String cancelText = "Abbrechen";
    boolean modal = true;
    boolean okUsable = true;
    boolean okHidden;
    Runnable onClose = () -> { };
    Runnable onFocusGained = () -> { };
    javax.swing.JButton defaultButton;
    boolean defaultButtonSet;

    public OKCancelDialogBuilder cancelButtonText(Data text) {
        this.cancelText = text.toString();
        return this;
    }

    public OKCancelDialogBuilder modal(boolean modal) {
        this.modal = modal;
        return this;
    }

    public OKCancelDialogBuilder okayButtonUsable(boolean usable) {
        this.okUsable = usable;
        return this;
    }

    public OKCancelDialogBuilder okayButtonHidden() {
        this.okHidden = true;
        return this;
    }

    public OKCancelDialogBuilder cancelButtonVisible(boolean visible) {
        this.cancelHidden = !visible;
        return this;
    }

    public OKCancelDialogBuilder minimumSize(int width, int height) {
        return minimumSizeFunction(dialog -> Size.valueOf(width, height));
    }

    /** The button Enter presses; null for none. */
    public OKCancelDialogBuilder defaultButton(javax.swing.JButton button) {
        this.defaultButton = button;
        this.defaultButtonSet = true;
        return this;
    }

    /** Runs whenever the dialog closes. */
    public OKCancelDialogBuilder onClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }

    /** Runs whenever the dialog gains the focus. */
    public OKCancelDialogBuilder onFocusGained(Runnable onFocusGained) {
        this.onFocusGained = onFocusGained;
        return this;
    }

    java.awt.Component additionalRightComponent;
    java.awt.Component focusedOnShow;

    public OKCancelDialogBuilder okayButtonDisabled() {
        return okayButtonUsable(false);
    }

    /** A component beside the dialog's buttons. */
    public OKCancelDialogBuilder withAdditionalRightComponent(java.awt.Component component) {
        this.additionalRightComponent = component;
        return this;
    }

    public OKCancelDialogBuilder focusedComponentOnShow(java.awt.Component component) {
        this.focusedOnShow = component;
        return this;
    }
    ln.base_data.Data titleData = ln.base_data.text.Text.NIL;
    boolean buttonsHidden;
    Function<XDialog, Size> maximumSize;

    /** The largest size the dialog may take. */
    public OKCancelDialogBuilder maximumSizeFunction(Function<XDialog, Size> maximumSize) {
        this.maximumSize = maximumSize;
        return this;
    }

    /** The component that has the focus when the dialog shows. */
    public OKCancelDialogBuilder focusedComponentOnShow(ln.ui_x.XComponent component) {
        return component instanceof java.awt.Component ? focusedComponentOnShow((java.awt.Component) component) : this;
    }
}
