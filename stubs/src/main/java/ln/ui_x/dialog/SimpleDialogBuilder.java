// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog;

import java.awt.Component;
import java.util.function.Consumer;

import ln.base_data.Data;

/** Builds a modal dialog around a content that has its own buttons; closing the window runs onClose. */
public class SimpleDialogBuilder extends OKCancelDialogBuilder {

    SimpleDialogBuilder() {
        buttonsHidden = true;
    }

    @Override
    public SimpleDialogBuilder owner(Object owner) {
        super.owner(owner);
        return this;
    }

    @Override
    public SimpleDialogBuilder title(Data title) {
        super.title(title);
        return this;
    }

    @Override
    public SimpleDialogBuilder content(Component content) {
        super.content(content);
        return this;
    }

    @Override
    public SimpleDialogBuilder onCommit(Consumer<Runnable> committer) {
        super.onCommit(committer);
        return this;
    }

    /** Runs when the user closes the window. */
    public SimpleDialogBuilder onClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }

    @Override
    public SimpleDialogBuilder minimumSize(int width, int height) {
        super.minimumSize(width, height);
        return this;
    }

    /** The dialog (the stand-in's one dialog class, here without its OK and Cancel). */
    @Override
    public XOKCancelDialog create() {
        return new XOKCancelDialog(this);
    }
}
