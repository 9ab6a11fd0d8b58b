/*
 * Contract for a value row in the reconciliation tree: it exposes its field, items, detail type,
 * local currency and sum parent, plus boolean setters for the local value and its debit/credit
 * code.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.util.FormattedNumber;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueTreeDataNode extends ReconciliationItemNode
{
  ConceptElement getField();

  /**
   * Read from getItems on each call, so it follows whatever items the row returns.
   */
  default InstanceDocumentTreeDataNode getOtherDocument()
  {
    return getItems().getOtherDocument();
  }

  boolean isOwnValue();

  ReconciliationContainerItems getItems();

  AbstractReconciliationElement.DetailType getReconciliationDetailType();

  @NotNull
  InstanceDocumentCurrency getLocalCurrency();

  boolean setLocalCurrencyValue(@Nullable FormattedNumber value);

  boolean setLocalCurrencyDebitCredit(@Nullable String debitCredit);

  ChatOwner getSumParent();
}
