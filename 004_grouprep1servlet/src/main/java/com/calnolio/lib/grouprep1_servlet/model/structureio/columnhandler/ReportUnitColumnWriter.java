/*
 * Exports a report unit as one or more column blocks. The first block carries the document-wide
 * values: state, rule state, reconciliation state, currency and accounting area. Every block,
 * including the first, writes one user per role column, taking each user from an iterator per role
 * that the constructor opens. Further blocks are offered while any role still has users left.
 * firstBlockPending and the user iterators are shared by hasNextColumnBlock and
 * processNextColumnBlock and are consumed as blocks are written, so a writer instance can emit its
 * rows only once.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.user.database.model.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import ln.base_data.text.Name;

public class ReportUnitColumnWriter extends ElementColumnWriter<AbstractInstanceDocument> {

	/**
	 * Column names shared with the user and accounting-area columns that ReportUnitColumnHandler
	 * reads back on import.
	 */
	static final String accountingAreaId = "AccountingAreaID";
	static final String accountingAreaIdAttribute = "AccountingAreaID_Attribute";
	static final String entryUserId = "EntryUserID"; 
	static final String entryUserIdAttribute = "EntryUserID_Attribute"; 
	static final String entryObserverId = "EntryObserverID"; 
	static final String entryObserverIdAttribute = "EntryObserverID_Attribute"; 
	static final String approvalUserId = "ApprovalUserID"; 
	static final String approvalUserIdAttribute = "ApprovalUserID_Attribute";
	static final String approvalObserverId = "ApprovalObserverID";
	static final String approvalObserverIdAttribute = "ApprovalObserverID_Attribute"; 
	static final String sendUserId = "SendUserID"; 
	static final String sendUserIdAttribute = "SendUserID_Attribute"; 
	static final String sendObserverId = "SendObserverID"; 
	static final String sendObserverIdAttribute = "SendObserverID_Attribute"; 
	/**
	 * Fixed cell values written to RuleState and ReconciliationState.
	 */
	private static final String ruleStateError = "Error";
	private static final String ruleStateOk = "OK"; 
	private static final String reconciliationOpen = "Open";
	private static final String reconciliationEntered = "Entered";
	private static final String reconciliationClosed = "Closed";

	/**
	 * Stays true until the first block is processed, which guarantees at least one block even when
	 * includeUsers is false or every role list is empty.
	 */
	private boolean firstBlockPending = true;
	
	private final boolean includeUsers;
	/**
	 * Keyed by output column name; stays empty when includeUsers is false.
	 */
	private final Map<String, Iterator<User>> userIterators = new HashMap<>();

	public ReportUnitColumnWriter(AbstractInstanceDocument element, boolean includeUsers) {
		super(element);
		this.includeUsers = includeUsers;
		
		if (includeUsers) {
			// Each role's user list is fetched once here, and its iterator is then consumed across
			// successive blocks.
			userIterators.put(ReportUnitColumnWriter.entryUserId,
					element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
							SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR).iterator());
			userIterators.put(ReportUnitColumnWriter.entryObserverId,
					element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
							SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER).iterator());
			userIterators.put(ReportUnitColumnWriter.approvalUserId,
					element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.APPROVE,
							SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR).iterator());
			userIterators.put(ReportUnitColumnWriter.approvalObserverId,
					element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.APPROVE,
							SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER).iterator());

			// Send roles exist only for E_BALANCE documents; other workspace types never write the
			// send columns.
			if (element.getWorkspaceType() == TaxonomyWorkspaceType.E_BALANCE) {
				userIterators.put(ReportUnitColumnWriter.sendUserId,
						element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.SEND,
								SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR).iterator());
				userIterators.put(ReportUnitColumnWriter.sendObserverId, element.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.SEND,
						SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER).iterator());
			}
		}
	}

	@Override
	protected void clearColumnValues(RowOutputHandler rowOutputHandler) {
		// Lists every column this writer may fill, so clearing them prevents values from a
		// previous element leaking into this element's rows.
		List<String> columnNames = Arrays.asList(
			ReportUnitColumnWriter.entryUserId,
			ReportUnitColumnWriter.entryUserIdAttribute,
			ReportUnitColumnWriter.entryObserverId,
			ReportUnitColumnWriter.entryObserverIdAttribute,
			ReportUnitColumnWriter.approvalUserId,
			ReportUnitColumnWriter.approvalUserIdAttribute,
			ReportUnitColumnWriter.approvalObserverId,
			ReportUnitColumnWriter.approvalObserverIdAttribute,
			"State",
			"RuleState",
			"ReconciliationState",
			"CurrencyID",
			ReportUnitColumnWriter.accountingAreaId,
			ReportUnitColumnWriter.sendUserId,
			ReportUnitColumnWriter.sendUserIdAttribute,
			ReportUnitColumnWriter.sendObserverId,
			ReportUnitColumnWriter.sendObserverIdAttribute
		);
		
		for (String columnName : columnNames)
			rowOutputHandler.clearValue(columnName);
	}


	/**
	 * Example: editors A, B and C with one watcher W give three blocks. Block 1 writes A/W, block
	 * 2 writes B/null, block 3 writes C/null, and then no iterator has elements left.
	 */
	protected boolean hasNextColumnBlock() {
		if (firstBlockPending) {
		  return true;
		} else if (!includeUsers) {
			return false;
		} else if (hasUsersRemaining()) {
			return true;
		} else {
			return false;
		}
	}

	protected void fillStaticValuesOnce(RowOutputHandler rowOutputHandler) throws RowOutputHandler.OutputRowFilteredException {
		AbstractInstanceDocument element = (AbstractInstanceDocument) getElement();

		String stateName = element.getInstanceDocumentState().getStructureIOName();
		rowOutputHandler.setValue("State", stateName); 

		// Any positive rule violation count marks the row "Error"; zero gives "OK".
		String ruleState = (element.getRuleViolationCount() > 0) ? ReportUnitColumnWriter.ruleStateError : ReportUnitColumnWriter.ruleStateOk;
		rowOutputHandler.setValue("RuleState", ruleState);
		
		// The reconciliation state is passed as a supplier, so determineReconciliationState runs
		// only if the output handler invokes it.
		rowOutputHandler.setValue("ReconciliationState", () -> determineReconciliationState(element));

		Name currencyName = resolveCurrencyName(element);
		rowOutputHandler.setValue("CurrencyID", currencyName.stringValue());

		// Only accounting-area documents fill AccountingAreaID; for other documents the column
		// keeps whatever clearColumnValues left.
		if (element instanceof AccountingAreaInstanceDocument) 
			rowOutputHandler.setValue(ReportUnitColumnWriter.accountingAreaId,
				String.valueOf(((AccountingAreaInstanceDocument) element).getAccountingArea().getObjectID()));
	}

	/**
	 * Group-reporting documents take the currency stored under their own currency identifier in
	 * the document's currency map. Every other workspace type gets the fixed E-Balance currency.
	 */
	private Name resolveCurrencyName(AbstractInstanceDocument doc) {
		Name currencyName;
		// The workspace type is read from getElement() rather than from doc; callers pass the same
		// element, so both agree.
		if (((AbstractInstanceDocument) getElement()).getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING) {
			currencyName = ((InstanceDocumentCurrency) InstanceDocumentUtil.createCurrencyMap(doc)
					.get(doc.getCurrencyIdentifier())).getCurrencyName();
		} else {
			currencyName = InstanceDocumentCollectionCurrencyContainer.E_BALANCE_CURRENCY_CONTAINER.getCurrencyName();
		}
		return currencyName;
	}

	/**
	 * Calling this without a pending block throws NoSuchElementException, so callers must check
	 * hasNextColumnBlock first.
	 */
	protected void processNextColumnBlock(RowOutputHandler rowOutputHandler) throws RowOutputHandler.OutputRowFilteredException {
		if (!hasNextColumnBlock()) {
			throw new NoSuchElementException("snh: iterator has no elements.");
		}
		// The flag is cleared before users are written, so the next hasNextColumnBlock call
		// depends only on the remaining users.
		this.firstBlockPending = false;

		if (includeUsers) {
			for (Map.Entry<String, Iterator<User>> userIteratorEntry : userIterators.entrySet()) {
				Iterator<User> userIterator = userIterators.get(userIteratorEntry.getKey());
				String value = null;
				// An exhausted role writes null, which leaves blank cells in later rows for roles
				// with fewer users.
				if (userIterator.hasNext()) {
					value = String.valueOf(userIterator.next().getObjectID());
				}
				rowOutputHandler.setValue(userIteratorEntry.getKey(), value);
			}
		}
	}

	/**
	 * Returns true as soon as any single role iterator still has a user.
	 */
	private boolean hasUsersRemaining() {
		for (Iterator<User> iterator : userIterators.values()) {
			if (iterator.hasNext())
				return true;
		}
		return false;
	}

	/**
	 * "Open" when intercompany data has not been collected, "Entered" when collected with one or
	 * more reconciliation differences, and "Closed" when collected with none. For example,
	 * collected data with 2 differences gives "Entered".
	 */
	private String determineReconciliationState(AbstractInstanceDocument element) {
		String reconciliationState;
		if (!element.isICDataCollected())
			reconciliationState = ReportUnitColumnWriter.reconciliationOpen;
		else if (element.getReconciliationDifferenceCount() > 0)
			reconciliationState = ReportUnitColumnWriter.reconciliationEntered;
		else
			reconciliationState = ReportUnitColumnWriter.reconciliationClosed;
		
		return reconciliationState;
	}
}
