/*
 * Updates the branch repository from its parent repository. execute reads the parent node, lets
 * the user choose the update in a dialog, locks the node and calls updateBranch with false as its
 * last argument. If that call fails with conflicting chips, handleConflicts lists them and, once
 * the user agrees, repeats the call under a new lock with true; any other result goes to the
 * shared result handling.
 */
package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.ChipContainer;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.branch.UpdateDialogCreator;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.awt.Dimension;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

/**
 * {@link AbstractRepositoryAction} performing an update of the repository
 * from its parent repository.
 */
public class UpdateAction extends BranchRepositoryAction {

	public UpdateAction(DPSection section) {
		super(section, UIText.DE("Fehler beim Update"));
	}

	@Override
	public void execute() {
		DetailPanelContext ctx = getDpSection().getDetailPanelContext();

		try {
			MiscServlet svl = (MiscServlet) ServletAccess.get(MiscServlet.class);

			// The parent OID comes from the section model entry parentRepository, and the parent
			// view is passed to the update dialog.
			IdentifiableView parent = svl.readIdentifiableView(getParentRepositoryOID());

			UpdateDialogCreator.Result result = UpdateDialogCreator.showDialog(ctx, getRepositoryNode(), parent);

			if (!result.isCanceled()) {

				// A null lock means locking failed and an error was already shown, so nothing is
				// sent.
				Lock lock = lockRepositoryNodeSafely();

				if (lock != null) {
					IDECommitResult callResult = executeServletAccess(lock, () -> {

						return ((IDERepositoryServlet) ServletAccess.get(IDERepositoryServlet.class, lock, true))
								.updateBranch(getRepositoryNode().getObjectID(), result.getHeadRevision(),
										result.getModules(), result.getComment(), false);
					});

					handleConflicts(result, callResult);
				}
			}
		} catch (ServerAccessException e) {
			// Server errors raised before the update call, such as reading the parent, land here;
			// failures of the update call itself are handled inside executeServletAccess.
			LNOptionPane.showErrorMessage(ctx.getDetailPanel(), UIText.DE("Fehler beim Abrufen der Update-Informationen"),
					LNException.getMessageDataFrom(e));
		}
	}

	/**
	 * Takes the conflict path only when the result is non-null, unsuccessful and names at least
	 * one conflicting chip; a null result or one without conflicts goes to the base handleResult.
	 */
	private void handleConflicts(UpdateDialogCreator.Result updateDialogResult, IDECommitResult commitResult) {
		if (commitResult != null && !commitResult.wasSuccessful() && !commitResult.getConflictingChips().isEmpty()) {
			SimpleTableReport table = new SimpleTableReport();
			table.addLeftColumn(UIText.DE("UUID"));
			table.addLeftColumn(UIText.DE("Name"));

			// The raw cast views the conflicting chips as ChipContainer so each row gets the chip
			// ID and name.
			for (ChipContainer c : (List<ChipContainer>) (List) commitResult.getConflictingChips()) {
				SimpleTableReport.Row r = table.addRow();
				r.addValue(c.getChipID());
				r.addValue(c.getChipName());
			}

			SimpleTableReportViewer treeViewer = new SimpleTableReportViewer();
			treeViewer.setSimpleTable(table);
			InnerFormPanel panel = new InnerFormPanel();
			FormLayout.createEmbeddedDefault(panel).add(0, 0, treeViewer, FormAlignment.BOTH_FILL);

			// Caps the table panel at 800 by 400 so a long conflict list does not grow the dialog
			// past that.
			panel.setMaximumSize(new Dimension(800, 400));

			boolean yesClicked = LNOptionPane.showYesNoDialog(getContext().getXWindow(), UIText.DE("Konflikte"),
					UIText.DE("Die lokalen \u00c4nderungen an folgenden Knoten w\u00fcrden \u00fcberschrieben:"),
					new XComponent[] { panel, new LNLabel(UIText.DE("Wollen Sie mit dem Update fortfahren?")) });

			if (yesClicked) {

				// A fresh lock is taken for the second call, which repeats the first with true as
				// the last argument.
				Lock lock = lockRepositoryNodeSafely();

				if (lock != null) {
					IDECommitResult callResult = executeServletAccess(lock, () -> {

						return ((IDERepositoryServlet) ServletAccess.get(IDERepositoryServlet.class, lock, true))
								.updateBranch(getRepositoryNode().getObjectID(), updateDialogResult.getHeadRevision(),
										updateDialogResult.getModules(), updateDialogResult.getComment(), true);
					});

					handleResult(callResult);
				}

			}

		} else {
			super.handleResult(commitResult);
		}

	}

}
