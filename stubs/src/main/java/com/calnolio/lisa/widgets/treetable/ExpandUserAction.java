// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** Shows the expand and collapse actions of a tree table below the button pressed. */
public class ExpandUserAction extends ClientUserAction {

    private final Expandable expandable;

    public ExpandUserAction(UIContext context, Expandable expandable) {
        super(context, UIText.DE("Ebenen auf- und zuklappen"), Symbol.FOLDER_EXPANSION_CONTROL_16);
        this.expandable = expandable;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        UserActionList list = new UserActionList();
        list.add(new LNTreeTableExpansionController.ExpandNextLevelUserAction(getUIContext(), expandable));
        list.add(new LNTreeTableExpansionController.ExpandAllUserAction(getUIContext(), expandable));
        list.addSeparator();
        list.add(new LNTreeTableExpansionController.CollapseToCurrentLevelUserAction(getUIContext(), expandable));
        list.add(new LNTreeTableExpansionController.CollapseAllUserAction(getUIContext(), expandable));
        JComponent source = e != null && e.getSource() instanceof JComponent ? (JComponent) e.getSource() : null;
        PopupManager.showPopup(list, source, 0, source == null ? 0 : source.getHeight(), false);
    }
}
