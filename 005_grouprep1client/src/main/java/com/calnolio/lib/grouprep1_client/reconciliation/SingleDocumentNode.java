/*
 * A partner row whose items are grouped by document: its children are one DocumentTreeDataNode per
 * document and transaction currency. The children are built under the section model's filters
 * (show differences only, keep rows without values). Pasting merges a cut document row into the
 * matching child, or appends a new row when none matches.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_util.Util;

class SingleDocumentNode extends ContactReconciliationNode
{
  SingleDocumentNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final RootNode parent, final ReconciliationContainerItemsByDocument items, final LNTreeTable table)
  {
    super(dpSectionModel, context, parent, items, table);
  }

  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT;
  }

  @Override
  protected ReconciliationContainerItemsByDocument getItems()
  {
    return (ReconciliationContainerItemsByDocument) getUserObject("defaultUserObject");
  }

  @Override
  List<TreeDataNode> createChildren()
  {
    final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
    final boolean showDifferencesOnly = getDPSectionModel().isShowDifferencesOnly();
    final List<InstanceDocumentCurrency> transactionCurrencies = getDPSectionModel().getTransactionCurrencies();
    final ReconciliationContainerItemsByDocument itemsByDocument = getItems();
    // The filter flag is also passed to getAllDocuments, so which documents come back depends on
    // it.
    final List<Name> documentNames = itemsByDocument.getAllDocuments(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), transactionCurrencies, showDifferencesOnly);

    final List<TreeDataNode> documentNodes = new ArrayList<>();
    // Rows come out per document, with currencies in model order and then the row without a
    // currency; for example, two documents and three currencies give at most eight rows.
    for (final Name documentName : documentNames)
    {
      for (final InstanceDocumentCurrency currency : transactionCurrencies)
      { // only add currencies when the document contains values in that
        // currency, and if showDifferencesOnly the specific currency must hold
        // a difference
        if (!showDifferencesOnly || getItems().containsDifferenceForCurrencyAndID(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), currency, documentName, showDifferencesOnly))
        {
          if (itemsByDocument.containsValues(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), currency.getCurrencyID(), documentName))
          {
            final DocumentTreeDataNode node = new DocumentTreeDataNode(dpSectionModel, getContext(), this, documentName, currency);
            // A row whose children came out empty is kept only when the model keeps rows without
            // values.
            if (getDPSectionModel().isKeepRowsWithoutValues() || node.getChildCount() != 0)
              documentNodes.add(node);
          }
        }
      }

      // node for values of the document without a transaction currency
      if (!showDifferencesOnly && itemsByDocument.containsValues(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), null, documentName))
      {
        // Built only without the differences filter, because this row is checked for values but
        // never for a difference.
        final DocumentTreeDataNode node = new DocumentTreeDataNode(dpSectionModel, getContext(), this, documentName, null);
        if (getDPSectionModel().isKeepRowsWithoutValues() || node.getChildCount() != 0)
          documentNodes.add(node);
      }
    }
    return documentNodes;
  }

  @Override
  void pasteNode(final ReconciliationNode pastedNode)
  {
    // Only document rows can be pasted here; any other type throws IllegalStateException.
    if (!(pastedNode instanceof DocumentTreeDataNode))
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + pastedNode.getClass());

    final DocumentTreeDataNode documentNode = (DocumentTreeDataNode) pastedNode;

    boolean foundDocument = false;
    // Every child is cast to DocumentTreeDataNode, and the loop does not stop at the first match,
    // so each matching child receives the pasted node.
    for (final TreeDataNode node : getChildren())
    {
      final DocumentTreeDataNode document = (DocumentTreeDataNode) node;
      // Matching uses the document name and the currency. The pasted node therefore merges only
      // into the row of that document with the same currency.
      if (document.getDocumentNameValue().equals(documentNode.getDocumentNameValue()) && Util.equals(document.getTransactionCurrency(), documentNode.getTransactionCurrency()))
      {
        document.pasteNode(documentNode);
        foundDocument = true;
      }
    }
    if (!foundDocument)
    {
      // Without a match, a new row for the same document and currency is created, filled from the
      // pasted node and appended at the end.
      final DocumentTreeDataNode newNode = new DocumentTreeDataNode(getDPSectionModel(), getContext(), this, documentNode.getDocumentNameValue(), documentNode.getTransactionCurrency());
      newNode.pasteNode(documentNode);
      addChild(newNode);
    }
  }
}
