/*
 * Lets each item row report which reconciliation detail type it edits: single document, value per
 * transaction or value per group currency.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;

/**
 * A row of the reconciliation tree that belongs to one reconciliation item, that is to one partner
 * document: the partner row itself and the value rows below it.
 */
interface ReconciliationItemNode
{
  AbstractReconciliationElement.DetailType getReconciliationDetailType();
}
