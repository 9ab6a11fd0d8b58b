/*
 * Adds an item ID to the local-currency value container of a column; the ID is set once and only
 * read afterwards.
 */
package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.other.UUID;

public class SingleItemContainer extends LocalCurrencyContainer {

	private final String itemID;

	public SingleItemContainer(UUID localCurrency, UUID column, long value, String itemID, int decimalDigits) {
		super(localCurrency, column, value, decimalDigits);
		this.itemID = itemID;
	}

	public String getItemID() {
		return this.itemID;
	}
}
