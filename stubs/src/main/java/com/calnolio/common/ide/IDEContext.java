// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.DefaultIDEActionHandler;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;

/** Where the IDE's actions run: its panel, action handler and registered actions. */
public class IDEContext implements UIContext {

    private final IDEPanel idePanel;
    private final DefaultIDEActionHandler actionHandler;
    private final boolean editable;
    private final AcceleratorManager acceleratorManager = new AcceleratorManager();

    public IDEContext(IDEPanel idePanel, DefaultIDEActionHandler actionHandler, boolean editable) {
        this.idePanel = idePanel;
        this.actionHandler = actionHandler;
        this.editable = editable;
    }

    public IDEPanel getIDEPanel() {
        return idePanel;
    }

    public DefaultIDEActionHandler getActionHandler() {
        return actionHandler;
    }

    public boolean isEditable() {
        return editable;
    }

    public AcceleratorManager getAcceleratorManager() {
        return acceleratorManager;
    }

    @Override
    public UIContainer getUiContainer() {
        return idePanel;
    }

    /** The IDE's actions by key, with their names and key strokes. */
    public static final class AcceleratorManager {

        private final Map<String, AbstractIDEActionListener> actions = new HashMap<>();

        public void registerKeyAccelerator(AbstractIDEActionListener action) {
            action.putValue(Action.NAME, action.getShortDescription().toString());
            action.putValue(Action.SHORT_DESCRIPTION, String.valueOf(action.getLongDescription()));
            if (!action.getDefaultAccelerators().isEmpty()) {
                action.putValue(Action.ACCELERATOR_KEY, action.getDefaultAccelerators().get(0).toKeyStroke());
            }
            actions.put(action.getActionKey(), action);
        }

        public AbstractIDEActionListener getAction(String actionKey) {
            return actions.get(actionKey);
        }
    }
}
