/*
 * Holds one document's booking data: the values, currencies and decimal digits kept by
 * ValuePerTransactionCurrencyContainer, plus a document ID, reconciliation text, booking date,
 * account code and account name, all fixed at construction.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleDocumentContainer extends ValuePerTransactionCurrencyContainer {

	/**
	 * Set from the evfaNr constructor argument.
	 */
	private final Name documentID;
	private final String reconciliationText;
	@NotNull
	private final Date date;
	private final String accountCode;
	private final String accountName;

	public SingleDocumentContainer(UUID localCurrency, @Nullable UUID column, long value, UUID transactionalCurrency, long foreignValue,
			@NotNull Name evfaNr, String reconciliationText, int date, int decimalDigits, String accountCode, String accountName) {

		// Amounts, currencies and decimal digits go to the superclass unchanged; only the date is
		// converted here.
		super(localCurrency, column, value, transactionalCurrency, foreignValue, decimalDigits);

		this.documentID = evfaNr;
		this.reconciliationText = reconciliationText;
		// The date arrives as an int day value and is decoded once by
		// LisaTimeLegacyUtil.decodeDayToDate, so getDate always returns the decoded Date.
		this.date = LisaTimeLegacyUtil.decodeDayToDate(date);
		this.accountCode = accountCode;
		this.accountName = accountName;
	}

	public Name getDocumentID() {
		return this.documentID;
	}

	public String getReconciliationText() {
		return this.reconciliationText;
	}

	@NotNull
	public Date getDate() {
		return this.date;
	}

	public String getAccountCode() {
		return this.accountCode;
	}

	public String getAccountName() {
		return this.accountName;
	}
}
