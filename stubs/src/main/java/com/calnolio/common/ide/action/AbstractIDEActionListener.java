// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.action;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** An action of the IDE, known by its key. */
public abstract class AbstractIDEActionListener extends AbstractAction {

    private final IDEContext ideContext;
    private final String actionKey;

    protected AbstractIDEActionListener(IDEContext ideContext, String actionKey, Symbol symbol) {
        this.ideContext = ideContext;
        this.actionKey = actionKey;
    }

    public IDEContext getIDEContext() {
        return ideContext;
    }

    public String getActionKey() {
        return actionKey;
    }

    public abstract AcceleratorCategory getAcceleratorCategory();

    public abstract UIText getShortDescription();

    public abstract UIText getLongDescription();

    public abstract List<LNKeyStroke> getDefaultAccelerators();

    @Override
    public void actionPerformed(ActionEvent e) {
        execute(e);
    }

    protected abstract void execute(ActionEvent e);
}
