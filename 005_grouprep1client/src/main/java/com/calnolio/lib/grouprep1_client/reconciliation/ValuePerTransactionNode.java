/*
 * A partner row whose items are grouped by field, split into one TransactionCurrencyTreeDataNode
 * per transaction currency plus one for values without a currency. Children are built under the
 * section model's filters. Pasting merges a cut currency row into the child with the same currency
 * container, or appends a new row when none matches.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.Util;

class ValuePerTransactionNode extends ContactReconciliationNode
{
  ValuePerTransactionNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final RootNode parent, final ReconciliationContainerItemsByField items, final LNTreeTable table)
  {
    super(dpSectionModel, context, parent, items, table);
  }

  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION;
  }

  @Override
  protected ReconciliationContainerItemsByField getItems()
  {
    return (ReconciliationContainerItemsByField) getUserObject("defaultUserObject");
  }

  @Override
  List<TreeDataNode> createChildren()
  {
    final List<TreeDataNode> transactionCurrencyNodes = new ArrayList<>();
    final boolean showDifferencesOnly = getDPSectionModel().isShowDifferencesOnly();
    final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
    // Currencies keep the model's order and the row without a currency comes last; with three
    // currencies, at most four rows result.
    for (final InstanceDocumentCurrency currency : getDPSectionModel().getTransactionCurrencies())
    { // only add currencies when items contain values in that currency and if
      // showDifferencesOnly then they also need to contain differing values
      if (!showDifferencesOnly || getItems().containsDifferenceForCurrency(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), currency, showDifferencesOnly))
      {
        if (getItems().containsValues(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), currency))
        {
          final TransactionCurrencyTreeDataNode node = new TransactionCurrencyTreeDataNode(dpSectionModel, getContext(), this, currency);
          // An empty row is kept only when the model keeps rows without values.
          if (getDPSectionModel().isKeepRowsWithoutValues() || node.getChildCount() != 0)
            transactionCurrencyNodes.add(node);
        }
      }
    }

    // node for values without a transaction currency
    if (!showDifferencesOnly && getItems().containsValues(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), null))
    {
      // Built only when the differences filter is off, because this row is checked for values
      // only.
      final TransactionCurrencyTreeDataNode node = new TransactionCurrencyTreeDataNode(dpSectionModel, getContext(), this, null);
      if (getDPSectionModel().isKeepRowsWithoutValues() || node.getChildCount() != 0)
        transactionCurrencyNodes.add(node);
    }
    return transactionCurrencyNodes;
  }

  @Override
  void pasteNode(final ReconciliationNode pastedNode)
  {
    // Any other node type throws IllegalStateException.
    if (!(pastedNode instanceof TransactionCurrencyTreeDataNode))
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + pastedNode.getClass());

    final TransactionCurrencyTreeDataNode pastedTransactionCurrencyNode = (TransactionCurrencyTreeDataNode) pastedNode;

    boolean foundTransactionCurrency = false;
    // Each child is cast to TransactionCurrencyTreeDataNode, and every child whose currency
    // container equals the pasted one's receives the paste, since the loop doesn't stop on a
    // match.
    for (final TreeDataNode node : getChildren())
    {
      final TransactionCurrencyTreeDataNode transactionCurrencyNode = (TransactionCurrencyTreeDataNode) node;
      if (Util.equals(transactionCurrencyNode.getCurrencyContainer(), pastedTransactionCurrencyNode.getCurrencyContainer()))
      {
        transactionCurrencyNode.pasteNode(pastedTransactionCurrencyNode);
        foundTransactionCurrency = true;
      }
    }
    if (!foundTransactionCurrency)
    {
      // With no match, a new row for that currency container is created, filled from the pasted
      // node and appended.
      final TransactionCurrencyTreeDataNode newNode = new TransactionCurrencyTreeDataNode(getDPSectionModel(), getContext(), this, pastedTransactionCurrencyNode.getCurrencyContainer());
      newNode.pasteNode(pastedTransactionCurrencyNode);
      addChild(newNode);
    }
  }
}
