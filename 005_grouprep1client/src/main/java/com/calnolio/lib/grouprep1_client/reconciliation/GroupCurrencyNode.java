/*
 * Represents one partner's reconciliation items when values are grouped per group currency, as a
 * second-level tree row under the hidden root. Its children come from the model's transaction
 * currencies, but at most one child is kept: the first group currency that passes the empty-row
 * filter. Pasting relies on that single child. A pasted group-currency node is forwarded to it,
 * and every other node type is rejected.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.util.ArrayList;
import java.util.List;

class GroupCurrencyNode extends ContactReconciliationNode implements GroupCurrencyItem
{
  GroupCurrencyNode(ReconciliationItemDPSectionModel dpSectionModel_, UIContext context_, RootNode parentNode_,
                    ReconciliationContainerItems items_, LNTreeTable treeTable_)
  {
    super(dpSectionModel_, context_, parentNode_, items_, treeTable_);
  }


  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY;
  }


  @Override
  protected ReconciliationContainerItemsByGroupCurrency getItems()
  {
    // If the user object stored under this key is of another type, the cast throws
    // ClassCastException.
    return (ReconciliationContainerItemsByGroupCurrency) getUserObject("defaultUserObject");
  }


  /**
   * Create the child node for the group currency.
   */
  @Override
  List<TreeDataNode> createChildren()
  {
    List<TreeDataNode> children = new ArrayList<TreeDataNode>();

    for (InstanceDocumentCurrency currency : getDPSectionModel().getTransactionCurrencies())
    {
      // The node is built before the filter because the filter needs its child count. Nodes for
      // rejected currencies are thrown away.
      GroupCurrencyTreeDataNode node = new GroupCurrencyTreeDataNode(getDPSectionModel(), getContext(), this, currency);

      // A currency is kept only if it is a group currency and either empty rows are kept or its
      // node has children. For example, with currencies [A (not group), B (group)], empty rows
      // hidden and B's node holding 2 children, A is skipped and only B is returned. If B had 0
      // children, the list would be empty.
      if (!(currency.isGroupCurrency() &&
          (getDPSectionModel().isKeepRowsWithoutValues() || node.getChildCount() != 0 )))
      {
        continue;
      }

      children.add(node);
      // only the first matching group currency node is used
      return children;
    }

    return children;
  }

  /**
   * Paste node recursively
   */
  @Override
  void pasteNode(ReconciliationNode node)
  {
    if (!(node instanceof GroupCurrencyTreeDataNode))
    {
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + node.getClass());
    }

    GroupCurrencyTreeDataNode gcNode = (GroupCurrencyTreeDataNode) node;

    List<TreeDataNode> gcNodes = getChildren();
    // createChildren yields zero or one node, so this also throws when no group currency passed
    // its filter.
    if (gcNodes.size() != 1)
    {
      throw new IllegalStateException("snh: partner node has not exactly 1 child!");
    }

    ((GroupCurrencyTreeDataNode) gcNodes.get(0)).pasteNode(gcNode);
  }
}
