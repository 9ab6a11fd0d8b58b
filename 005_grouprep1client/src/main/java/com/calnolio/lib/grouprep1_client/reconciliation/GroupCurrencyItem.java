package com.calnolio.lib.grouprep1_client.reconciliation;

/**
 * Marker for items per group currency.
 */
interface GroupCurrencyItem {
}
