/*
 * Builds the hidden top of the reconciliation tree table. On demand, it fetches the model's
 * container items for the current reconciliation element, field type, differences-only setting and
 * transaction currencies. It sorts them by their other document's display text and wraps each one
 * in a second-level node. The node class is chosen by the element's detail type: single-document,
 * group-currency or per-transaction. The root itself never accepts drops or pastes, and it always
 * reports itself as incomplete.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_locale.BaseLocaleManager;

/**
 * Root node of the tree. The root node is hidden in the table. The children depend on
 * the reconciliation element and the view setting.
 */
final class RootNode extends ReconciliationNode
{
  /**
   * Handed unchanged to every second-level node this root creates.
   */
  private final LNTreeTable treeTable;


  RootNode(ReconciliationItemDPSectionModel dpSectionModel_, UIContext context_, LNTreeTable treeTable_)
  {
    // The root has no real id and no parent. INVALID_ID and the null parent argument mark it as
    // the hidden top of the tree.
    super(dpSectionModel_, context_, ReconciliationItemDPSection.INVALID_ID, null, Name.valueOf("hidden root"), null);

    treeTable = treeTable_;
  }


  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    // The model's current element is read on every call, so the type follows whichever element is
    // selected at that moment.
    return getDPSectionModel().getCurrentReconciliationElement().getDetailType();
  }


  /**
   * Create the child nodes on the second level of the tree; their kind depends on the detail type.
   */
  @Override
  List<TreeDataNode> createChildren()
  {
    List<TreeDataNode> ret;

    ReconciliationItemDPSectionModel model = getDPSectionModel();
    // Without a model the root has no children and returns an immutable empty list.
    if (model != null)
    {
      // The list returned here is sorted in place, case-insensitively, by each item's other
      // document rendered through the base locale's data format context. It must therefore be
      // modifiable, or List.sort throws UnsupportedOperationException.
      List<ReconciliationContainerItems> items = model.getContainer()
                                                      .getItems(model.getCurrentReconciliationElement(), model.getReconciliationFieldType(),
                                                                model.isShowDifferencesOnly(), true, model.getTransactionCurrencies());

      // sort items
      items.sort(
          (i1, i2) -> DisplayDataFormatContextManager.toDisplayString(i1.getOtherDocument().toData(BaseLocaleManager.getDataFormatContext())).compareToIgnoreCase(
              DisplayDataFormatContextManager.toDisplayString(i2.getOtherDocument().toData(BaseLocaleManager.getDataFormatContext()))));

      // create node children
      AbstractReconciliationElement.DetailType type = getReconciliationDetailType();
      // SINGLE_DOCUMENT items are cast to the by-document container, and any detail type other
      // than the two named ones is cast to the by-field container. An item of a different class
      // throws ClassCastException.
      if (type == AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT)
      {
        ret = new ArrayList<TreeDataNode>(items.size());

        for (ReconciliationContainerItems item : items)
        {
          ret.add(new SingleDocumentNode(model, getContext(), this, (ReconciliationContainerItemsByDocument) item, treeTable));
        }
      }
      else if (type == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY)
      {
        ret = new ArrayList<>(items.size());

        for (ReconciliationContainerItems item : items)
        {
          // The item is passed uncast. GroupCurrencyNode casts it to the group-currency container
          // later, in getItems.
          ret.add(new GroupCurrencyNode(getDPSectionModel(), getContext(), this, item, treeTable));
        }
      }
      else
      {
        ret = new ArrayList<TreeDataNode>(items.size());

        for (ReconciliationContainerItems item : items)
        {
          ret.add(new ValuePerTransactionNode(getDPSectionModel(), getContext(), this, (ReconciliationContainerItemsByField) item, treeTable));
        }
      }
    }
    else
    {
      ret = Collections.emptyList();
    }

    return ret;
  }


  @Override
  boolean isDropAllowed(TreeDataNode node)
  {
    // Nothing can be dropped directly onto the hidden root.
    return false;
  }


  @Override
  boolean isComplete()
  {
    // Returns false unconditionally, whatever children exist.
    return false;
  }


  @Override
  void pasteNode(ReconciliationNode n)
  {
    // Pastes must target a second-level node, so pasting onto the root always fails.
    throw new IllegalStateException("No node to paste to!");
  }
}
