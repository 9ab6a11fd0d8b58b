// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.explorer;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

/** A row of widgets above an explorer's tree (filters). */
public abstract class AbstractExplorerHeaderPanel extends InnerFormPanel {

    /** Lays out the widgets of addComponents. */
    protected void initUI() {
        addComponents(HorizontalFormFlowLayout.createEmbeddedDefault(this));
    }

    protected abstract void addComponents(HorizontalFormFlowLayout layout);

    public abstract FormAlignment getFormAlignment();
}
