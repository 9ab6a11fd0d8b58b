// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.useraction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** A user action: its name and symbol; running it calls doExecute. */
public abstract class AbstractUserAction extends AbstractAction {

    private Data name;
    private Symbol symbol;

    protected AbstractUserAction(Data name, Symbol symbol) {
        this.name = name;
        this.symbol = symbol;
        putValue(NAME, String.valueOf(name));
    }

    protected AbstractUserAction(Data name) {
        this(name, Symbol.NIL);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        doExecute(e);
    }

    /** Runs the action: a direct subclass implements execute, a client user action doExecute. */
    protected void doExecute(ActionEvent e) {
        execute(e);
    }

    protected void execute(ActionEvent e) {
    }

    public void executeNow(ActionEvent e) {
        doExecute(e);
    }

    public Data getName() {
        return name;
    }

    public void setName(Data name) {
        this.name = name;
        putValue(NAME, String.valueOf(name));
    }

    public Symbol getSymbol() {
        return symbol;
    }

    private com.calnolio.lisa.ui.UIContext uiContext;
    private boolean displayTextOnButton;
    private javax.swing.KeyStroke accelerator;
    private boolean acceleratorEnabled;
    private boolean checkBox;

    /** An action run in the given UI context. */
    protected AbstractUserAction(com.calnolio.lisa.ui.UIContext uiContext, Data name, Symbol symbol) {
        this(name, symbol);
        this.uiContext = uiContext;
    }

    public com.calnolio.lisa.ui.UIContext getUIContext() {
        return uiContext;
    }

    public void setTooltip(Data tooltip) {
        putValue(SHORT_DESCRIPTION, String.valueOf(tooltip));
    }

    public void setAccelerator(com.calnolio.lisa.widgets.LNKeyStroke keyStroke) {
        this.accelerator = keyStroke.toKeyStroke();
        putValue(ACCELERATOR_KEY, accelerator);
    }

    public void setAcceleratorEnabled(boolean enabled) {
        this.acceleratorEnabled = enabled;
    }

    /** The action shows as a check box: its button and menu entry show whether it is selected. */
    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, selected);
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setDisplayTextOnButton(boolean displayText) {
        this.displayTextOnButton = displayText;
    }

    /** Hides or shows the buttons of the action. */
    public void setVisible(boolean visible) {
        putValue("visible", visible);
    }

    public boolean isVisible() {
        return !Boolean.FALSE.equals(getValue("visible"));
    }

    /** A toolbar button that runs the action; the stand-in has no art, so it shows the name. */
    public javax.swing.AbstractButton createToolbarButton() {
        return createToolbarButton(name);
    }

    public javax.swing.AbstractButton createToolbarButton(Data tooltip) {
        Data text = displayTextOnButton || symbol.isNIL() ? name : ln.base_data.text.Text.NIL;
        Symbol shown = symbol.isNIL() ? Symbol.FIND_16 : symbol;
        javax.swing.AbstractButton button = checkBox ? com.calnolio.lisa.widgets.LNToggleButton.createToolbarToggleButton(text, shown, tooltip)
                : com.calnolio.lisa.widgets.LNButton.createToolbarButton(text, shown, tooltip);
        if (checkBox) {
            // the action sets the check mark, not the click
            button.setModel(new javax.swing.DefaultButtonModel());
            button.setActionCommand("");
        }
        button.addActionListener(this);
        addPropertyChangeListener(e -> {
            if ("visible".equals(e.getPropertyName())) {
                button.setVisible(isVisible());
            } else if ("enabled".equals(e.getPropertyName())) {
                button.setEnabled(isEnabled());
            } else if (SELECTED_KEY.equals(e.getPropertyName())) {
                button.setSelected(isSelected());
            }
        });
        button.setVisible(isVisible());
        button.setEnabled(isEnabled());
        button.setSelected(isSelected());
        return button;
    }

    /** A toolbar button whose text and tooltip follow the data given. */
    public com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton createDataCompatibleToolbarButton() {
        displayTextOnButton = true;
        return new com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton(createToolbarButton());
    }

    /** Told of changes of the model it shows (the stand-in has none to follow). */
    public void propertyChange(java.beans.PropertyChangeEvent event) {
    }

    protected AbstractUserAction(com.calnolio.lisa.ui.UIContext uiContext, Data name) {
        this(uiContext, name, Symbol.NIL);
    }

    /** A menu item that runs the action; a check box's shows the action's check mark, which the action sets. */
    public javax.swing.JMenuItem createMenuItem(com.calnolio.ui_scaling.dto.UIScaleContext scaleContext) {
        javax.swing.JMenuItem item = checkBox ? new javax.swing.JCheckBoxMenuItem() : new javax.swing.JMenuItem();
        item.setModel(new javax.swing.DefaultButtonModel());
        item.setAction(this);
        return item;
    }
}
