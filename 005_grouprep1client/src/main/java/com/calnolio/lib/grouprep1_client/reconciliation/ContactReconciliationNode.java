/*
 * A tree-table row that groups one partner's reconciliation items; SingleDocumentNode and
 * ValuePerTransactionNode supply the typed items and the child rows. It takes its row name from
 * the other document of the items and stores those items as its default user object, so the
 * subclasses' getItems reads them back by cast. Styling, drop checks and completion build on
 * ReconciliationNode and then look at the parent RootNode and at sibling rows. Clicking the row
 * toggles its expansion in the LNTreeTable passed in, and the detail object is an action that
 * shows the contact of the other document.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowContactUserAction;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

abstract class ContactReconciliationNode extends ReconciliationNode implements ReconciliationItemNode
{
  /**
   * Used only by the user action, to find this row's tree path and toggle it.
   */
  private final LNTreeTable table;

  ContactReconciliationNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final RootNode parent, final ReconciliationContainerItems items, final LNTreeTable table)
  {
    super(dpSectionModel, context, parent, items.getOtherDocument().getNameData(), items);
    this.table = table;
  }

  protected abstract ReconciliationContainerItems getItems();

  @Override
  public RootNode getParent()
  {
    return (RootNode)super.getParent();
  }

  @Override
  LNCellFormat styleCell(LNCellFormat cellFormat,
    boolean nodeSelected,
    int columnIndex,
    int columnCount,
    Function<Integer, ReconciliationCellFormats.ReconciliationColumn> getReconciliationColumn,
    Function<Object, Boolean> nodeIsCompleted)
  {
    cellFormat = super.styleCell(cellFormat, nodeSelected, columnIndex, columnCount, getReconciliationColumn, nodeIsCompleted);
    // In the partner column the text turns red only when the items hold a difference for the
    // current element, field type and currencies and the field is resolvable; otherwise it is
    // grey.
    if (getReconciliationColumn.apply(columnIndex) instanceof ReconciliationCellFormats.PartnerColumn)
    {
      final ReconciliationContainerItems items = (ReconciliationContainerItems) getUserObject("defaultUserObject");
      assert items != null;
      final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
      if (items.containsDifference(dpSectionModel.getCurrentReconciliationElement(), dpSectionModel.getReconciliationFieldType(), dpSectionModel.getTransactionCurrencies(), true) &&
        dpSectionModel.isResolvableField())
        cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
      else
        cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
    }

    final RootNode parent = getParent();
    final boolean isLast = this.equals(Objects.requireNonNull(parent).getChildren().get(parent.getChildCount() - 1));
    // Read as (selected and has children) or (not selected and not last): an unselected middle row
    // gets a black border at index 1, a selected row gets it only if it has children, and the last
    // unselected row gets none.
    if (nodeSelected && getChildCount() > 0 || !nodeSelected && !isLast)
    {
      cellFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
    }

    final int nodeIndex = parent.getIndexOfChild(this);
    final boolean isFirst = nodeIndex == 0;
    // The previous sibling is passed to nodeIsCompleted, and if it is completed, border index 0
    // turns black; the first child is never checked.
    if (!isFirst && nodeIsCompleted.apply(parent.getChild(nodeIndex - 1)))
    {
      cellFormat.setBorderStyle(0, LNCellBorderStyle.BLACK);
    }

    return cellFormat;
  }

  @Override
  boolean isDropAllowed(final TreeDataNode draggedOverNode)
  {
    // Beyond the base check, the target must be a ChatOwner and must not be one of this row's own
    // children.
    return super.isDropAllowed(draggedOverNode)
        && draggedOverNode instanceof ChatOwner
        && !this.equals(draggedOverNode.getParent());
  }

  @Override
  boolean isComplete()
  {
    // True for a row without children; each child is cast to ReconciliationNode, so every child
    // must be one.
    for (final TreeDataNode childNode : getChildren())
      if (!((ReconciliationNode) childNode).isComplete())
        return false;

    return true;
  }

  @Override
  @NotNull
  Data getLabel(final ReconciliationCellFormats.ReconciliationColumn column, final boolean hasElevationIndicator)
  {
    return column instanceof ReconciliationCellFormats.PartnerColumn ? Text.valueOf("Kontaktdaten") : Text.NIL;
  }

  ClientUserAction createContactAction()
  {
    return ShowContactUserAction.createForCollectUsers(getContext(), getContext().getUiContainer().getJComponent(), getItems().getOtherDocument(), getItems().getOtherDocument().getNameData());
  }

  @Override
  ClientUserAction getUserAction()
  {
    return new ClientUserAction(getContext(), UIText.NIL)
    {
      @Override
      protected void doExecute(final ActionEvent event)
      {
        table.toggleExpansion(table.getTreePath(ContactReconciliationNode.this));
      }

      @Override
      public String toString()
      {
        return "";
      }
    };
  }

  @Override
  boolean isBordered()
  {
    return true;
  }

  @Override
  Object getDetailObject()
  {
    return createContactAction();
  }
}
