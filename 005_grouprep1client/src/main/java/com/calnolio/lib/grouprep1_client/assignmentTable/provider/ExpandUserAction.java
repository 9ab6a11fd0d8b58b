/*
 * Builds the toolbar button that drops down a menu of tree-expansion commands for a tree table.
 * When the button fires, a fresh menu of four expand and collapse actions, split by a separator,
 * is built against the tree table and shown as a popup just below the clicked component.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.treetable.Expandable;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class ExpandUserAction extends ClientUserAction {
	private static final long serialVersionUID = -4972875167857228423L;
	/**
	 * Tree table whose levels the menu expands and collapses; it is handed to each menu action as
	 * the expandable target.
	 */
	private final LNTreeTable treeTable;



	public ExpandUserAction(final UIContext uiContext, final LNTreeTable treeTable) {
		super(uiContext, UIText.DE("Ebenen auf- und zuklappen"),Symbol.FOLDER_EXPANSION_CONTROL_16);
		this.treeTable = treeTable;
		this.setTooltip(this.getName());
	}

	@Override
	protected void doExecute(final ActionEvent e) {
		final JComponent source = (JComponent)e.getSource();
		final UserActionList generalUserActionList = buildExpandMenu(this.getUIContext(), this.treeTable);
		// Using the source height as the vertical offset places the popup at the button's lower
		// edge rather than over it.
		PopupManager.showPopup(generalUserActionList, source, 0, source.getHeight(), false);
	}

	/**
	 * A new list is built on every click, so each action is bound to the context and table passed
	 * in.
	 */
	private static UserActionList buildExpandMenu(final UIContext uiContext, final Expandable expandable) {
		final UserActionList retVal = new UserActionList(UIText.DE("Ebenen auf- und zuklappen"),Symbol.FOLDER_EXPANSION_CONTROL_16);       // NON-NLS

		retVal.add(new LNTreeTableExpansionController.ExpandNextLevelUserAction(uiContext, expandable));
		retVal.add(new LNTreeTableExpansionController.ExpandAllUserAction(uiContext, expandable));
		retVal.addSeparator();
		retVal.add(new LNTreeTableExpansionController.CollapseToCurrentLevelUserAction(uiContext, expandable));
		retVal.add(new LNTreeTableExpansionController.CollapseAllUserAction(uiContext, expandable));
		return retVal;
	}

}
