// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

/** A titled form; with toggling, a click on it folds its content in and out. */
public class FormPanel extends JPanel implements ln.ui_x.XComponent {

    private final FormLayout layout = FormLayout.createEmbeddedDefault(this);

    public FormPanel(UIText title, boolean bordered) {
        this.title = title;
        if (bordered) {
            setBorder(BorderFactory.createTitledBorder(title.toString()));
        }
    }

    public void add(int column, int row, Component component) {
        layout.add(column, row, component);
    }

    public void add(int column, int row, Component component, FormAlignment alignment) {
        layout.add(column, row, component, alignment);
    }

    public void setVerticalGapBefore(int row, FormGap gap) {
        layout.setVerticalGapBefore(row, gap);
    }

    public void setVerticalGapBefore(Component component, FormGap gap) {
        layout.setVerticalGapBefore(component, gap);
    }

    public void enableToggling(String key) {
        setName(key);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (Component component : getComponents()) {
                    component.setVisible(!component.isVisible());
                }
                revalidate();
            }
        });
    }

    public enum FormPanelType {
        GENERAL_PANEL
    }

    private Usable.Callback usableCallback;

    public FormPanel(boolean bordered) {
        this(UIText.DE(""), bordered);
    }

    public void setFormPanelType(FormPanelType type) {
    }

    public FormLayout getFormLayout() {
        return layout;
    }

    public void setUsableCallback(Usable.Callback callback) {
        this.usableCallback = callback;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
        Usable.setUsable(this, usable, usableCallback);
    }

    public void addColToFillIfSpaceAvailable(int column) {
        layout.addColumnToFillIfSpaceAvailable(column);
    }

    public void addColToFillIfSpaceAvailable(Component component) {
        layout.addColumnToFillIfSpaceAvailable(component);
    }

    public void addRowToFillIfSpaceAvailable(int row) {
        layout.addRowToFillIfSpaceAvailable(row);
    }

    public XWindow getXWindow() {
        return XWindow.of(javax.swing.SwingUtilities.getWindowAncestor(this));
    }
    private ln.base_data.Data title;

    /** A form of a component that decides the usability of its widgets (the owner's callback). */
    public FormPanel(UIText title, boolean bordered, Usable.Callback owner) {
        this(title, bordered);
        setUsableCallback(owner);
    }

    public ln.base_data.Data getTitle() {
        return title;
    }

    public void setTitle(ln.base_data.Data title) {
        this.title = title;
        if (getBorder() instanceof javax.swing.border.TitledBorder) {
            ((javax.swing.border.TitledBorder) getBorder()).setTitle(String.valueOf(title));
        }
    }

    public void setColToCrunchIfNecessary(int column, int weight) {
        layout.setColumnToCrunchIfNecessary(column, weight);
    }
    public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
    }

    public void add(int column, int row, int columns, int rows, Component component, FormAlignment alignment) {
        layout.add(column, row, columns, rows, component, alignment);
    }

    public void addRowToFillIfSpaceAvailable(Component component) {
        layout.addRowToFillIfSpaceAvailable(component);
    }

    public FormLayout getContentPanelLayout() {
        return layout;
    }
    private boolean usable = true;

    public boolean isUsable() {
        return usable;
    }

    public static final com.calnolio.lisa.widgets.layout.FormAlignment BOTH_FILL = com.calnolio.lisa.widgets.layout.FormAlignment.BOTH_FILL;

    /** A panel without title and border. */
    public FormPanel() {
        this(false);
    }

    /** The component's row may shrink when space is short. */
    public void setRowToCrunchIfNecessary(Component component, int weight) {
        getFormLayout().setRowToCrunchIfNecessary(component, weight);
    }

    /** The component over several columns and rows. */
    public void add(int column, int row, int columns, int rows, Component component) {
        getFormLayout().add(column, row, columns, rows, component);
    }

    /** The panel's scale, for sizes given in unscaled pixels. */
    protected final com.calnolio.ui_scaling.dto.UIScaleContext uiScaleContext = new com.calnolio.ui_scaling.dto.UIScaleContext(1.0);

    public void setRowToCrunchIfNecessary(int row, int weight) {
        layout.setRowToCrunchIfNecessary(row, weight);
    }
}
