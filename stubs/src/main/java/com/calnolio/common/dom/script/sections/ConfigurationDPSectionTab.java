// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.sections;

import java.awt.Component;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A tab of a script element's detail panel, laid out as a form. */
public abstract class ConfigurationDPSectionTab extends JPanel {

    private final FormLayout layout = FormLayout.createEmbeddedDefault(this);

    protected ConfigurationDPSectionTab(boolean editable) {
        setEnabled(editable);
        setName("Konfiguration");
    }

    /** Releases what the tab holds when the panel closes. */
    protected abstract void kill();

    public void add(int column, int row, Component component, FormAlignment alignment) {
        layout.add(column, row, component, alignment);
    }

    public void addRowToFillIfSpaceAvailable(int row) {
        layout.addRowToFillIfSpaceAvailable(row);
    }

    public void addColToFillIfSpaceAvailable(int column) {
        layout.addColumnToFillIfSpaceAvailable(column);
    }

    public void uiScaleContextChanged(UIScaleContext context) {
        revalidate();
    }
}
