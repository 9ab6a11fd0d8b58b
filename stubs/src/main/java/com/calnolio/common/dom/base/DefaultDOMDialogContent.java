// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

/** The content of a DOM dialog: its root panel, and the callback told on OK (where it can commit) and Cancel. */
public abstract class DefaultDOMDialogContent<C extends UIContext> {

    private final C context;
    private final DialogCallback<C> callback;
    private final InnerFormPanel rootPanel = new InnerFormPanel();

    protected DefaultDOMDialogContent(C context, DialogCallback<C> callback) {
        this.context = context;
        this.callback = callback;
    }

    public C getContext() {
        return context;
    }

    public InnerFormPanel getRootPanel() {
        return rootPanel;
    }

    /**
     * A dialog around the root panel; OK and Cancel run through this content. The host keeps its bounds per type; here it opens at 900 x 600 at least.
     * The DOM dialog itself is modal; the others (rules, documentation, reconciliation) stay open beside it, and their callers reach them while they are.
     */
    public OKCancelDialogBuilder getBuilder(XWindow parent, UIContext context, Data title, DialogBoundsConfig.Type boundsType,
                                           DefaultDOMDialogContent<?> content) {
        return DialogBuilder.forOKCancel(context).owner(parent).title(title).content(rootPanel).minimumSize(900, 600).modal(boundsType == DialogBoundsConfig.Type.DOMDialog)
                .onCommit(content::onCommit).onCancel(content::onCancel).onShow(content::onShow);
    }

    /** OK: closes where the callback can commit. */
    protected void onCommit(Runnable onFinish) {
        if (callback == null || callback.canCommit(context)) {
            if (callback != null) {
                callback.dialogCommitted();
            }
            onFinish.run();
        }
    }

    protected void onCancel(Runnable onFinish) {
        if (callback != null) {
            callback.dialogCanceled();
        }
        onFinish.run();
    }

    public void onShow(Runnable onFinish) {
        onFinish.run();
    }
}
