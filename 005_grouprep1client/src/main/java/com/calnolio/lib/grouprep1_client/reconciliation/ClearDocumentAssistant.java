package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Automatic {@link ClientUserAction}
 * that will try to clear open items in the current reconciliation.
 * Executing the action will <strong>alter</strong> your data, so do not unintentionally execute it.
 *
 *
 */
public class ClearDocumentAssistant extends ClientUserAction
{
	/**
	 * Keyed by transaction currency, then by signed difference. Each list holds the rows sharing
	 * that difference.
	 */
	private final Map<InstanceDocumentCurrency, Map<Long, List<DocumentTreeDataNode>>> ownValueItems = new HashMap<>();
	private final Map<InstanceDocumentCurrency, Map<Long, List<DocumentTreeDataNode>>> otherValueItems = new HashMap<>();
	private final ReconciliationFieldType fieldType;
	private final AbstractReconciliationElement reconciliationElement;
	private final RootNode rootNode;

	ClearDocumentAssistant(UIContext context, ReconciliationFieldType fieldType, AbstractReconciliationElement reconciliationElement, RootNode rootNode)
	{
		super(context, UIText.DE("Auszifferungs-Assistent")); //NON-NLS
		this.fieldType = fieldType;
		this.reconciliationElement = reconciliationElement;
		this.rootNode = rootNode;
	}

	protected void doExecute(ActionEvent actionEvent)
	{
		// confirm returns true when the dialog was cancelled, so clearing runs only on "Ja".
		if (!ConfirmationDialogPanel.confirm(getUIContext()))
		{
			clearDocument();
		}
	}

	void clearDocument()
	{
		// Collecting must finish before pairing. The maps are fields and are cleared here, so
		// each call starts from an empty collection.
		ownValueItems.clear();
		otherValueItems.clear();
		collectItems();
		pairSingleItems();
	}

	/**
	 * Sorts all open items into maps with a key combination of transaction currency (TW) and ID difference.
	 */
	private void collectItems() {
		for (TreeDataNode threeD_rt : rootNode.getChildren())
		{
			for (TreeDataNode ii : threeD_rt.getChildren())
			{
				DocumentTreeDataNode docRow = (DocumentTreeDataNode) ii;
				ReconciliationContainerItemsByDocument items = docRow.getItems();

				InstanceDocumentCurrency currKey = docRow.getTransactionCurrency();
				String collectType = items.getTotalDebitCreditForCurrency(reconciliationElement, fieldType, currKey, docRow.getDocumentNameValue());
				FormattedNumber difference = items.getTotalDifferenceForCurrencyAndID(reconciliationElement, fieldType, currKey, docRow.getDocumentNameValue());
				// Debit differences become negative and all others positive, and a missing
				// difference counts as 0. For example, a debit difference of 150 is stored under
				// -150.
				long translatedDiff = (UILocaleManager.getUIDebitCreditCode().getDebitCode().equals(collectType) ? -1l : 1l) * (difference != null ? Math.abs(difference.longValue()) : 0l);

				// Rows that allow differences go to the own side. All others are partner
				// candidates.
				Map<InstanceDocumentCurrency, Map<Long, List<DocumentTreeDataNode>>> searchMap = docRow.allowsDifferences() ? ownValueItems : otherValueItems;
				if (!searchMap.containsKey(currKey))
					searchMap.put(currKey, new HashMap<>());

				Map<Long, List<DocumentTreeDataNode>> currCurrMap = searchMap.get(currKey);
				if (!currCurrMap.containsKey(translatedDiff))
					currCurrMap.put(translatedDiff, new ArrayList<>());

				currCurrMap.get(translatedDiff).add(docRow);
			}
		}
	}

	/**
	 * Tries to match elements with the difference of open items.
	 * After calculating the differences the open amount of one "own item"
	 * will be pasted and entered on its corresponding term, and cleared on the own item.
	 * It also has to be in the same currency (TW) and has to have the reversed ID difference.
	 */
	private void pairSingleItems()
	{
		for (Map.Entry<InstanceDocumentCurrency, Map<Long, List<DocumentTreeDataNode>>> currCurrencyEntry : ownValueItems.entrySet())
		{
			for (Map.Entry<Long, List<DocumentTreeDataNode>> diffList : currCurrencyEntry.getValue().entrySet())
			{
				// Only unique differences are paired. If several rows share a difference on either
				// side, the match is ambiguous and is skipped.
				if (diffList.getValue().size() > 1)
					continue;

				DocumentTreeDataNode currItem = diffList.getValue().get(0);
				InstanceDocumentCurrency currCurrency = currCurrencyEntry.getKey();
				// An own row stored under -150 is matched with a partner row stored under 150. A
				// difference of 0 matches 0.
				long diff = diffList.getKey() * -1; // the partner item has the reversed sign of the difference
				if (!otherValueItems.containsKey(currCurrency))
					continue;

				if (!otherValueItems.get(currCurrency).containsKey(diff))
					continue;

				List<DocumentTreeDataNode> openItems = otherValueItems.get(currCurrency).get(diff);
				if (openItems.size() > 1)
					continue;

				DocumentTreeDataNode otherItem = openItems.get(0);
				// Pastes the own row into the single partner row with the same currency and
				// reversed difference, then clears the own row's entries that were pasted.
				otherItem.pasteNode(currItem);
				for (TreeDataNode node : currItem.getChildren())
				{
					DocumentFieldTreeDataNode field = (DocumentFieldTreeDataNode) node;
					if (field.isOwnValue() && !field.isLockedForEdit() && field.containsValues() && field.setTransactionCurrencyValue(null) | field.setLocalCurrencyValue(null))
						field.getValueManager().fireValueEntryChanged(field.getField().getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
				}
			}
		}
	}

	/**
	 * Dialog which is used for every invocation of {@link ClearDocumentAssistant}.
	 * Informs users about the potentially critical result, that values will be <b>altered</b> as a result,
	 * and offers to cancel the action.
	 *
	 *
	 */
	private static class ConfirmationDialogPanel
	{
		private static final int DIALOG_WIDTH = 500;
		private static final int DIALOG_HEIGHT = 250;
		private final FormPanel panel;

		static boolean confirm(UIContext uiContext)
		{
			ConfirmationDialogPanel form = new ConfirmationDialogPanel(uiContext);

			XOKCancelDialog dialog = DialogBuilder
				.forOKCancel(uiContext)
				.owner(uiContext)
				.title(UIText.DE("Auszifferungs-Assistent")) // NON-NLS
				.content(form.panel)
				.okayButtonText(UIText.DE("Ja"))
				.cancelButtonText(UIText.DE("Nein"))
				.create();

			dialog.show();
			// Returns true when cancelled. The caller negates it.
			return dialog.isCanceled();
		}

		ConfirmationDialogPanel(UIContext uiContext)
		{
			this.panel = new FormPanel();
			panel.setPreferredSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));

			int panelRow = 0;
			FormLayout formLayout = FormLayout.createDefault(panel);
			MultiLineLabel note = new MultiLineLabel(UITextBlock.DE("Mit der Ausführung des Assistenten werden automatisch Änderungen an Ihren Eingaben vorgenommen, um ein Matching herbeizuführen.\nIhre Angaben werden dabei auf die des Partners angepasst, sofern die Differenzen zweier Abstimm-IDs unter Berücksichtigung der Vorzeichen sowie der Transaktionswährungen (TW) übereinstimmen.\nMöchten Sie fortfahren?")); //NON-NLS
			formLayout.add(panelRow, 0, note, FormLayout.HORIZONTAL_FILL);

			formLayout.addColumnToFillIfSpaceAvailable(note);
			note.setFakePreferredSize(true, false);


		}
	}
}
