// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.complexdata;

import javax.swing.JPanel;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

/** The content of a dialog that edits one complex value: a root panel, the value in and out. */
public abstract class AbstractComplexDataDialogBuilder<T> {

    private final UIContext context;
    private final Mode mode;
    private final JPanel rootPanel = new JPanel();

    protected AbstractComplexDataDialogBuilder(UIContext context, Mode mode) {
        this.context = context;
        this.mode = mode;
    }

    protected abstract T getData();

    protected abstract void setData(T data);

    public Mode getMode() {
        return mode;
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    public UIContext getUIContext() {
        return context;
    }

    public OKCancelDialogBuilder getBuilder(UIContext owner, Data title, Mode mode, boolean editable) {
        OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(owner).title(title).content(rootPanel);
        return mode == Mode.WRITE && editable ? builder : builder.cancelButtonHidden();
    }
}
