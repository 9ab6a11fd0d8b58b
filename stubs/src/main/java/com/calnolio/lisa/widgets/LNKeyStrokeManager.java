// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Binds keys of a component to actions, with the command the action gets. */
public final class LNKeyStrokeManager {

    private LNKeyStrokeManager() {
    }

    public static void addKeyAccelerator(JComponent component, LNKeyStroke keyStroke, String command, Action action) {
        KeyStroke stroke = keyStroke.toKeyStroke();
        if (stroke == null) {
            return;
        }
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, command);
        component.getActionMap().put(command, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }
}
