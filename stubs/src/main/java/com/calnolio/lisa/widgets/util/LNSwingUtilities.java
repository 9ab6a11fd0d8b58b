// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

public final class LNSwingUtilities {

    private LNSwingUtilities() {
    }

    /** Ends the cell edits still open in the tables of the given component, UI container or context. */
    public static void commitChanges(Object owner) {
        Component component = componentOf(owner);
        if (component != null) {
            commit(component);
        }
    }

    private static void commit(Component component) {
        if (component instanceof JTable && ((JTable) component).isEditing()) {
            ((JTable) component).getCellEditor().stopCellEditing();
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                commit(child);
            }
        }
    }

    public static XDialog getXDialogAncestor(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent && ((JComponent) c).getClientProperty(XDialog.class) != null) {
                return (XDialog) ((JComponent) c).getClientProperty(XDialog.class);
            }
        }
        return null;
    }

    /** Stand-in internal: the Swing component of an owner (component, UI container or context, window). */
    public static Component componentOf(Object owner) {
        if (owner instanceof Component) {
            return (Component) owner;
        }
        if (owner instanceof UIContext) {
            owner = ((UIContext) owner).getUiContainer();
        }
        if (owner instanceof UIContainer) {
            return ((UIContainer) owner).getJComponent();
        }
        return owner instanceof XWindow ? ((XWindow) owner).getWindow() : null;
    }

    public static Window windowOf(Object owner) {
        Component component = componentOf(owner);
        return component == null || component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }
    /** Sets the usability of every widget below the container, as the container's callback (if any) decides. */
    public static void updateUsability(java.awt.Container container, com.calnolio.lisa.widgets.Usable.Callback callback, boolean usable) {
        com.calnolio.lisa.widgets.Usable.setUsable(container, usable,
                callback != null ? callback : container instanceof com.calnolio.lisa.widgets.Usable.Callback ? (com.calnolio.lisa.widgets.Usable.Callback) container : null);
    }
    public static void invokeLater(Runnable runnable) {
        javax.swing.SwingUtilities.invokeLater(runnable);
    }

    public static <T> T getAncestorOfClass(Class<T> type, Component component) {
        return type.cast(javax.swing.SwingUtilities.getAncestorOfClass(type, component));
    }

    /** Only one of the buttons is selected at a time. */
    public static void groupRadioButtons(com.calnolio.lisa.widgets.button.LNRadioButton[] buttons) {
        javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
        for (com.calnolio.lisa.widgets.button.LNRadioButton button : buttons) {
            group.add(button);
        }
    }

    /** The dialog the component lies in, null for none. */
    public static XDialog getXDialogAncestorOrNull(Component component) {
        return getXDialogAncestor(component);
    }

    /** Lays the component out anew and paints it. */
    public static void validateAndRepaint(Component component) {
        component.revalidate();
        component.repaint();
    }

    /** Only one of the buttons can be selected. */
    public static void groupRadioButtons(javax.swing.AbstractButton... buttons) {
        javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
        for (javax.swing.AbstractButton button : buttons) {
            group.add(button);
        }
    }
}
