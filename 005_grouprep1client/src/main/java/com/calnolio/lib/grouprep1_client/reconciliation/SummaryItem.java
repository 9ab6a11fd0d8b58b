package com.calnolio.lib.grouprep1_client.reconciliation;

/**
 * Marker for summary items.
 */
interface SummaryItem {

}
