/*
 * Shows a read-only dialog with the contact details of the users assigned to a row, taken from
 * either its collect user list or its approve user list. The constructor fetches the users from
 * the instance document editor servlet and builds the layout only when there are users; a server
 * error becomes an error message and an empty list. With one user the dialog shows only the detail
 * panel. With several, a name list on the left drives the detail panel through a listener that
 * maps row indexes to user IDs. On show, an empty list yields an information message instead of
 * the OK action.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorFocusedRowListener;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.user.UserContactDetailsInnerFormPanel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;

public final class UserContactDetailsExplorerDialogCreator {
	/* controlled components */
	private final UIContext context;
	private final FormPanel panel;
	private final IdentifiableView view;
	private final List<UserTreeDataNode> users;
	private final Data title;

	private final LeftRightSplitPane splitPane = new LeftRightSplitPane();

	/* panels */
	private UserListPanel listPanel;
	private final DetailPanel detailPanel = new DetailPanel();

	/**
	 * @param view the row to get the users for
	 */
	public static void showDialogForCollectUsers(final UIContext context, final IdentifiableView view) {
		// The fetcher runs once, in the constructor, before the dialog is built.
		showDialog(context, new UserContactDetailsExplorerDialogCreator(context, view,
				() -> ((InstanceDocumentEditorServlet) ServletAccess.get(InstanceDocumentEditorServlet.class))
						.readInstanceDocumentCollectUserList(view.getObjectID())));
	}

	/**
	 * @param view the row to get the users for
	 */
	public static void showDialogForApproveUsers(final UIContext context, final IdentifiableView view) {
		showDialog(context, new UserContactDetailsExplorerDialogCreator(context, view,
				() -> ((InstanceDocumentEditorServlet) ServletAccess.get(InstanceDocumentEditorServlet.class))
						.readInstanceDocumentApproveUserList(view.getObjectID())));
	}

	private static void showDialog(final UIContext context,
			final UserContactDetailsExplorerDialogCreator dialogCreator) {
		// Only the OK button is shown; onShow receives an action that it runs only when there are
		// users.
		DialogBuilder.forOKCancel(context).owner(context).content(dialogCreator.panel).title(dialogCreator.title)
				.onShow(dialogCreator::onShow).cancelButtonHidden().create().show();
	}

	private UserContactDetailsExplorerDialogCreator(final UIContext context, final IdentifiableView view,
			final ServerAccessCall<List<UserTreeDataNode>> usersFetcher) {
		// The title is the row's data formatted with the current locale's format context.
		this.title = view.toData(BaseLocaleManager.getDataFormatContext());

		this.context = context;
		this.panel = new FormPanel(true);
		this.view = view;

		this.users = fetchUsers(context, usersFetcher);

		// With no users no layout is built and the panel stays empty; onShow then shows the
		// information message.
		if (!users.isEmpty()) {
			// no forms in that case
			buildLayout();
			detailPanel.loadUser(users.get(0).getObjectID());
		}
	}

	/**
	 * Shows an information message if there are no users, otherwise shows the
	 * details and runs the given action.
	 * @param okAction the action to run when there are users to show
	 */
	private void onShow(@NotNull final Runnable okAction) {
		// With no users the message is shown and okAction is skipped.
		if (this.users.isEmpty()) {
			LNOptionPane.showInformationMessage(context.getUiContainer(), title,
					UIText.textDE(
							"Der Aufgabe 'Erfassen' der Berichtseinheit '%1' wurde als Bearbeiter kein Benutzer zugewiesen!")
							.param("%1", this.view.toData()).build());
		} else {
			// listPanel exists only when there is more than one user, the same condition
			// buildLayout uses to create it; the divider is set to the list's preferred width.
			if (users.size() > 1) {
				splitPane.setHorizontalDividerLocation((int) listPanel.getPreferredSize().getWidth());
			}

			// show the details of first entry
			detailPanel.setVisible(true);

			okAction.run();
		}
	}

	/**
	 * @param last the last name
	 * @param first the first name
	 * @return last and first name appended or one of them.
	 */
	private static String formatName(final String last, final String first) {
		// For example, ("Smith", "Ann") gives "Smith, Ann", ("Smith", "") gives "Smith", and two
		// empty names give the fallback text.
		final String formatted;
		if (!StringUtil.isEmpty(last) && !StringUtil.isEmpty(first)) {
			formatted = last + ", " + first;
		} else if (!StringUtil.isEmpty(last) && StringUtil.isEmpty(first)) {
			formatted = last;
		} else if (StringUtil.isEmpty(last) && !StringUtil.isEmpty(first)) {
			formatted = first;
		} else {
			formatted = "Name unbekannt";
		}
		return formatted;
	}

	/**
	 * Fetches the users; on a server error shows it and returns an empty list.
	 */
	private List<UserTreeDataNode> fetchUsers(final UIContext context,
			final ServerAccessCall<List<UserTreeDataNode>> usersFetcher) {
		try {
			return usersFetcher.call();
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			// The empty list makes onShow show its no-user message after the error.
			return Collections.emptyList();
		}
	}

	private void buildLayout() {
		// the details
		LNScrollPane rightSide = LNScrollPane.createWithBlankBackground(detailPanel);

		final Component contained;
		// A single user skips the list and split pane, and the scroll pane with the details fills
		// the panel alone.
		if (users.size() > 1) {
			// there are several users, show the list
			listPanel = new UserListPanel(users, detailPanel);
			splitPane.setLeftComponent(listPanel);
			splitPane.setRightComponent(rightSide);
			contained = splitPane;
		} else {
			contained = rightSide;
		}

		final VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(panel);
		flowLayout.addFillableRow(contained, 1, FormAlignment.BOTH_FILL);
		// The first user's details are loaded before any row is focused.
		detailPanel.loadUser(users.get(0).getObjectID());
	}

	/**
	 * The panel listing the users.
	 */
	private static class UserListPanel extends FormPanel {

		private UserListPanel(final List<UserTreeDataNode> users, final DetailPanel detailPanel) {
			super(true);

			final ListEditor editor = new ListEditor();
			// Moving, adding and removing entries are disabled, and the model also refuses removal
			// and insertion, so the list mirrors the fetched users.
			editor.setMoveAvailable(false);
			editor.setAddAndRemoveAvailable(false);

			final NameListModel model = new NameListModel(userNames(users), UIText.DE("Bearbeiter"));
			editor.setModel(model);

			editor.addListEditorFocusedRowEditorListener(new UserRowListener(userIds(users), detailPanel));

			this.setTitle(UIName.DE("Erfasser"));

			this.add(0, 0, editor, FormAlignment.BOTH_FILL);
			this.addRowToFillIfSpaceAvailable(editor);
			this.addColToFillIfSpaceAvailable(editor);

			this.setUsable(false);
		}

		/**
		 * Names and IDs come from the same list in the same order, so row i of the list editor
		 * maps to userIds.get(i).
		 */
		private List<String> userNames(final List<UserTreeDataNode> users) {
			final List<String> nameList = new ArrayList<>(users.size());
			nameList.addAll(users.stream().map(n -> n.getName()).collect(Collectors.toList()));
			return nameList;
		}

		private List<Long> userIds(final List<UserTreeDataNode> users) {
			final List<Long> idList = new ArrayList<>(users.size());
			idList.addAll(users.stream().map(n -> n.getObjectID()).collect(Collectors.toList()));
			return idList;
		}
	}

	private static class NameListModel extends SimpleListEditorModel<String> {

		private NameListModel(final List<String> names, @NotNull final Data columnName) {
			super(names, columnName, null, LNTableCellType.STRING_CELL_TYPE);
		}

		@Override
		public boolean isRowRemovable(final int row) {
			return false;
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			return false;
		}
	}

	private static class UserRowListener implements ListEditorFocusedRowListener {

		private final List<Long> userIds;

		private final DetailPanel detailPanel;

		private UserRowListener(final List<Long> userIds, final DetailPanel detailPanel) {
			this.userIds = userIds;
			this.detailPanel = detailPanel;
		}

		@Override
		public void focusedRowChanged(final int focusedRow) {
			// -1 means no row is focused
			if (focusedRow != -1) {
				// Loads the focused user's details and makes the panel visible, which activates
				// the inner panel.
				final long userId = userIds.get(focusedRow);
				detailPanel.loadUser(userId);
				detailPanel.setVisible(true);
			}
		}
	}

	/**
	 * Holds one inner contact-details panel, which is replaced on each load.
	 */
	private static class DetailPanel extends FormPanel {

		private UserContactDetailsInnerFormPanel inner = new UserContactDetailsInnerFormPanel(true);

		private DetailPanel() {
			super(true);
		}

		@Override
		public void setVisible(final boolean visible) {
			// The inner panel is activated or deactivated before the panel's own visibility
			// changes.
			if (visible) {
				inner.activate();
			} else {
				inner.deactivate();
			}
			super.setVisible(visible);
		}

		@Override
		public void setUsable(boolean usable) {
			super.setUsable(usable);
			// The inner panel is forced unusable whatever value is passed, which keeps the details
			// read-only.
			inner.setUsable(false);
		}

		/**
		 * Loads the contact details of the given user and shows them.
		 */
		void loadUser(final long userId) {
			// Starts from an empty map, so a failed read still yields a title and an empty details
			// panel; the error is only logged.
			Map<String, Object> details = Collections.emptyMap();
			try {
				details = ServletAccess.get(UserServlet.class).readUserContactDetails(userId);
			} catch (ServerAccessException e) {
				Logger.fatal(e);
			}
			// Missing names give the fallback title from formatName.
			setTitle(Text.safeValueOf(formatName((String) details.get("last_name"), (String) details.get("first_name"))));

			// The old inner panel is removed before a new one is filled with the details and added
			// at cell 0,0.
			remove(inner);

			// create the new panel and add
			inner = new UserContactDetailsInnerFormPanel(true);
			inner.setUserContactDetails(details);
			// Called after the new inner panel exists, so the override marks it unusable too.
			setUsable(false);

			this.add(0, 0, inner, FormAlignment.BOTH_FILL);
			this.addRowToFillIfSpaceAvailable(inner);
			this.addColToFillIfSpaceAvailable(inner);

			repaint();
		}
	}
}
