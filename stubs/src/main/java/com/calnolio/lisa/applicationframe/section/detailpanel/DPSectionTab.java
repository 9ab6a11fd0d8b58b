// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.ui_x.XComponent;

/** A tab of a section: a form that decides the usability of its widgets itself. */
public abstract class DPSectionTab extends FormPanel implements Usable.Callback, XComponent {

    private final Data title;

    protected DPSectionTab(Data title) {
        super(false);
        this.title = title;
        setUsableCallback(this);
    }

    public Data getTitle() {
        return title;
    }

    protected abstract void initDPSection(DPSection section);

    protected void initUI() {
    }

    protected void activate() {
    }

    protected void deactivate() {
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean preliminaryUsable) {
        return preliminaryUsable;
    }

    /** A tab with the title; the flag says whether it lays itself out with a border. */
    protected DPSectionTab(Data title, boolean bordered) {
        this(title);
    }

    protected DPSectionTab(boolean bordered, Data title) {
        this(title);
    }

    /** Whether the tab fades in when shown (the stand-in shows it at once). */
    public void setFadingEnabled(boolean enabled) {
}

    private boolean show = true;
    DPSectionTabManager manager;

    /** Whether the tab is shown. */
    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    /** The symbol beside the title. */
    public ln.base_data.other.Symbol getSymbol() {
        return ln.base_data.other.Symbol.NIL;
    }

    /** Shows the tab's title and symbol anew. */
    public void updateTab() {
        if (manager != null) {
            manager.updateTab(this);
        }
    }
}
