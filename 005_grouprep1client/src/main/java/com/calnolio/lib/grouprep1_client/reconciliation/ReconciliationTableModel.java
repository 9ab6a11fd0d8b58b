/*
 * Supplies a tree table with the rows, columns, cell values, tooltips, edits and context-menu
 * actions of one reconciliation section, taking its data from the section model. Tree methods cast
 * each node to ReconciliationNode and delegate to it. Cell reads, writes, spans and types delegate
 * to the column specification at the given index in a list that is rebuilt on every total reset.
 * While active, the model listens for value changes on the current element's concept elements; a
 * change re-applies the selection and sets a focus flag that the next activation consumes. Cut,
 * paste and the menu labels share one set of nodes marked as cut, which cut fills and paste
 * empties.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement.DetailType;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ChatColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.CurrencyTypeColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.DateColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.DebitCreditTransactionColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ExchangeRateColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.FieldColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.GroupCurrencyValueColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.LocalDebitCreditColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.LocalValueColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.PartnerColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ReconciliationColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ReportCurrencyColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ReconciliationTextColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.TransactionCurrencyNameColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.TransactionDebitCreditColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.TransactionValueColumn;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.ColumnLabelRow;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree table model for reconciliation tables.
 * <p>
 * The hierarchy is constructed with {@link ReconciliationNode} instances.
 */
final class ReconciliationTableModel extends AbstractLNTreeTableViewModel implements Tree<Object>,
    InstanceDocumentValueEntryListener {

  /**
   * Column specifications in display order, so a table column index is a direct index into this
   * list; the list is replaced in rebuildColumns, so indices only hold for the current build.
   */
  private final List<ReconciliationColumn> columns = new ArrayList<ReconciliationColumn>();
  private final ReconciliationItemDPSectionModel dpSectionModel;
  private final LNTreeTable treeTable;

  /**
   * Cached by fireTreeTableTotalReset before rebuildColumns reads them, so both flags reflect the
   * detail type and outlines at the last reset.
   */
  private boolean singleDocumentDetail;
  private boolean valueTransactionDetail;
  /**
   * Set by valueChanged and read and cleared by requestFocusIfPending during activate, so a value
   * change requests focus at most once, on the next activation.
   */
  private boolean focusPending;
  /**
   * Shared by all three actions: CutAction replaces its contents, PasteAction empties it, and
   * isPasteEnabled and the paste and copy labels read its size; being a set, it holds a node only
   * once and gives no defined paste order.
   */
  private final Set<ReconciliationNode> cutNodes = new HashSet<ReconciliationNode>();

  ReconciliationTableModel(ReconciliationItemDPSectionModel dpSectionModel,
      LNTreeTable treeTable, Object nodeImplementation) {
    super(nodeImplementation);
    this.dpSectionModel = dpSectionModel;
    this.treeTable = treeTable;
    // Disable automatic inner borders of the row label renderer
    LNCellRenderer renderer = treeTable.getDefaultRowLabelCellFormat().getCellRenderer();
    // The row label renderer can be null, in which case no border setting is changed.
    if (renderer != null) {
      renderer.setAutomaticInnerBorders(false);
    }
  }

  /**
   * Add itself as value listener for all sender and receiver concept elements.
   */
  @Override
  public void activate() {
    super.activate();
    // The else branch casts without a check, so the current element must be either a
    // PairRelationshipReconciliationElement or a ReconciliationElement; any other type throws
    // ClassCastException.
    AbstractReconciliationElement reconciliationElement = dpSectionModel.getCurrentReconciliationElement();
    if (reconciliationElement instanceof PairRelationshipReconciliationElement) {
      for (ConceptElement element : ((PairRelationshipReconciliationElement) reconciliationElement).getPairFields()) {
        dpSectionModel.getValueManager().addValueEntryListener(element, this);
      }
    } else {
      ReconciliationElement flatReconciliationElement = (ReconciliationElement) reconciliationElement;
      for (ConceptElement element : flatReconciliationElement.getReceiverFields()) {
        dpSectionModel.getValueManager().addValueEntryListener(element, this);
      }
      for (ConceptElement element : flatReconciliationElement.getSupplierFields()) {
        dpSectionModel.getValueManager().addValueEntryListener(element, this);
      }
    }
    // Runs after the listeners are registered, so a focus flag set by an earlier valueChanged is
    // honoured on this activation.
    requestFocusIfPending();
  }

  /**
   * Remove itself from all value listeners.
   */
  @Override
  public void deactivate() {
    super.deactivate();
    // Mirrors activate, removing the listener from the elements of whichever reconciliation
    // element is current at the time of this call.
    AbstractReconciliationElement reconciliationElement = dpSectionModel.getCurrentReconciliationElement();
    if (reconciliationElement instanceof PairRelationshipReconciliationElement) {
      for (ConceptElement element : ((PairRelationshipReconciliationElement) reconciliationElement).getPairFields()) {
        dpSectionModel.getValueManager().removeValueListener(element, this);
      }
    } else {
      ReconciliationElement flatReconciliationElement = (ReconciliationElement) reconciliationElement;
      for (ConceptElement element : flatReconciliationElement.getReceiverFields()) {
        dpSectionModel.getValueManager().removeValueListener(element, this);
      }
      for (ConceptElement element : flatReconciliationElement.getSupplierFields()) {
        dpSectionModel.getValueManager().removeValueListener(element, this);
      }
    }
  }

  // InstanceDocumentValueEntryListener implementation
  /**
   * Re-applies the current selection and marks the table focus as pending for the next
   * activation.
   */
  @Override
  public void valueChanged(String elementID, UUID valueID) {
    // The selection is read before it is set again, so the same cells stay selected while the
    // table redraws for the changed value.
    LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
    focusPending = true;
    treeTable.getSelectionModel().setSelection(selection, true, true);
  }

  /* --- Tree implementation --- */
  @Override
  public Object getParent(Object node) {
    // Every tree method here casts its node arguments, so the tree table must only pass
    // ReconciliationNode instances; anything else throws ClassCastException.
    return ((ReconciliationNode) node).getParent();
  }

  @Override
  public Object getChild(Object node, int i) {
    return ((ReconciliationNode) node).getChild(i);
  }

  @Override
  public int getChildCount(Object node) {
    return ((ReconciliationNode) node).getChildCount();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return ((ReconciliationNode) parent).getIndexOfChild((TreeDataNode) child);
  }

  @Override
  public boolean isLeaf(Object node) {
    // Leaf status comes from the current child count alone: a node with zero children is a leaf.
    return getChildCount(node) == 0;
  }

  /* --- TreeTableModel implementation --- */
  @Override
  @Nullable
  public Object getDataItem(Object node, int column) {
    // The column spec reads the value from the node, so the same node gives different data items
    // in different columns.
    return columns.get(column).getValue((ReconciliationNode) node);
  }

  @Override
  public int getColumnLabelSpanning(int row, int column) {
    return columns.get(column).getColumnLabelSpanning();
  }

  @Override
  public int getColumnSpanning(int row, int column) {
    ReconciliationNode node = getNodeAtRow(row);
    // Rows whose path does not end in a ReconciliationNode span one column; otherwise the spec
    // decides, and it receives the total column count so it can span up to the row end.
    return node == null ? 1 : columns.get(column).getColumnSpanning(node, columns.size());
  }

  @Override
  public int getColumnLabelRowCount() {
    // One header row only, so getColumnLabel and getColumnLabelSpanning ignore the row argument.
    return 1;
  }

  @Override
  public int getColumnCount() {
    return columns.size();
  }

  /**
   * Returns the column specification at the specified column index.
   *
   * @param column the column index
   * @return the column specification
   */
  ReconciliationColumn getColumnAt(int column) {
    return columns.get(column);
  }

  @Override
  public boolean isBreakableAfterColumn(int column) {
    // Breaks allowed everywhere except after the first (primary) column
    return column > 0;
  }

  @Override
  public Object getColumnLabel(int row, int column) {
    // Labels depend on the current element's detail type, so they can change whenever that element
    // changes.
    return columns.get(column).getColumnLabel(
        dpSectionModel.getCurrentReconciliationElement().getDetailType());
  }

  @Override
  @Nullable
  public LNTableCellType getCellType(Object node, int column) {
    // Nodes that are not ReconciliationNode instances, such as header rows, get no cell type.
    return node instanceof ReconciliationNode ? columns.get(column).getCellType(
        (ReconciliationNode) node) : null;
  }

  @Override
  public @NotNull Data getToolTip(LNTreeTableCell cell, boolean allowChanges) {
    Object node = cell.getNode();
    ReconciliationColumn column = columns.get(cell.getColumn());
    if (node instanceof ReconciliationNode) {
      // Body cells use the node's label for this column as tooltip, header cells use the column
      // spec, and any other node gets Text.NIL, so the result is never null.
      return ((ReconciliationNode) node).getLabel(column, allowChanges);
    } else if (node instanceof ColumnLabelRow) {
      return column.getColumnLabelToolTip(dpSectionModel.getCurrentReconciliationElement().getDetailType());
    }

    return Text.NIL;
  }

  @Override
  public void fireTreeTableTotalReset() {
    // Order matters: both flags are computed before rebuildColumns reads them, and the expanded
    // paths are saved before the superclass reset and restored after it, so the expansion state
    // carries across the reset.
    singleDocumentDetail = isSingleDocumentDetail();
    valueTransactionDetail = isValueTransactionDetail();
    rebuildColumns();
    TreePath[] expandedPaths = expandedNodesController.getExpandedNodes();
    super.fireTreeTableTotalReset();
    expandedNodesController.setExpandedNodes(expandedPaths);
  }

  /**
   * Only ReconciliationNode cells can be interactable, and the column spec decides for each node.
   */
  public boolean isSingleClickInteractable(LNTreeTableCell cell) {
    Object node = cell.getNode();
    int column = cell.getColumn();
    if (node instanceof ReconciliationNode) {
      return columns.get(column).isSingleClickInteractable((ReconciliationNode) node);
    } else {
      return false;
    }
  }

  @Override
  public void userInteracted(LNTreeTableUserInteractionEvent e) {
    // Events on non-interactable cells are dropped before the event type is looked at.
    if (!isSingleClickInteractable(e.getTreeTableContext().getInteractedCell())) {
      return;
    }
    // Only events whose type equals 3 lead to an action; any other type is ignored.
    if (e.getType() == 3) {
      // Execute the cell's user action for contact and chat owner nodes, otherwise follow
      // the node's link
      Object node = e.getTreeTableContext().getInteractedCell().getNode();
      int col = e.getTreeTableContext().getInteractedCell().getColumn();
      if (node instanceof ContactReconciliationNode || node instanceof ChatOwner) {
        // For contact and chat owner nodes the data item of the clicked column is cast to an
        // AbstractUserAction and run directly with a null event.
        AbstractUserAction action = (AbstractUserAction) getDataItem(node, col);
        action.executeNow(null);
      } else {
        dpSectionModel.followLink(node);
      }
    }
  }

  @Override
  public Iterator<TreeDataNode> getChildren(Object parent) {
    // Children are gathered into a HashSet, so the iterator follows no child order and a child
    // held twice is returned once.
    Set<TreeDataNode> children = new HashSet<TreeDataNode>();
    // Add all node's children
    for (int i = 0; i < getChildCount(parent); i++) {
      children.add((TreeDataNode) getChild(parent, i));
    }
    return children.iterator();
  }

  /**
   * Returns the user actions for the given context. For a selection within the first
   * column, cut, copy and paste actions are offered; otherwise the reconciliation user
   * actions are added.
   */
  @Override
  public UserActionList getUserActionList(LNTreeTableContext context) {
    // The superclass may return null; an empty list then takes its place, so this method never
    // returns null.
    UserActionList actionList = super.getUserActionList(context);
    if (actionList == null) {
      actionList = new UserActionList();
    }

    LNTreeTableSelection selection = context.getSelection();

    // With no selected columns only the superclass actions are returned.
    if (selection.getSelectedColums().length == 0) {
      return actionList;
    }

    // The length check above guarantees index 0 exists, so this branch runs when exactly one
    // column is selected and it is column 0; for example, columns {0} give cut, copy and paste,
    // while {0, 2} or {3} give the reconciliation actions.
    if (selection.getSelectedColums().length <= 1 && selection.getSelectedColums()[0] <= 0) {
      treeTable.setAddCPMenuItems(false);
      // Offered decides whether cut appears at all; enabled decides whether it can be run, so a
      // cut can be shown but greyed out, for example in a read-only section.
      if (isCutOffered(selection)) {
        CutAction cutAction = new CutAction(context.getUIContext(), selection);
        actionList.add(cutAction);
        cutAction.setEnabled(isCutEnabled(selection));
      }
      // Copy is added in every first-column selection, with no further checks.
      actionList.add(new CopyAction(context.getUIContext()));
      if (isPasteOffered(selection)) {
        PasteAction pasteAction = new PasteAction(context.getUIContext(), context.getInteractedCell());
        actionList.add(pasteAction);
        pasteAction.setEnabled(isPasteEnabled(selection));
      }
    } else {
      ReconciliationUserActions.EliminateDifferenceUserAction.addToMenu(actionList, this, treeTable, context);
      ReconciliationUserActions.OpenChatUserAction.addOpenChatAction(actionList, this, selection);
      treeTable.setAddCPMenuItems(true);
    }
    return actionList;
  }

  public ReconciliationItemDPSectionModel getDPSectionModel() {
    return dpSectionModel;
  }

  boolean isExpanded(Object node) {
    // Expansion is checked through the node's path in the shared expanded-nodes controller, the
    // same one fireTreeTableTotalReset saves and restores.
    return expandedNodesController.isExpanded(getPath(node));
  }

  @Override
  protected boolean setDataItem(Object node, int column, @Nullable Object value) {
    // Only value nodes with write permission can be edited; every other node and a refused
    // permission return false without touching the column spec.
    if (node instanceof AbstractValueTreeDataNode) {
      AbstractValueTreeDataNode valueNode = (AbstractValueTreeDataNode) node;
      if (valueNode.checkWritePermission()) {
        boolean changed = columns.get(column).setValue(valueNode, value);
        if (changed) {
          ConceptElement field = valueNode.getField();
          // Two events are fired for the field's element after a real change, VALUE_CHANGED and
          // then SUB_ENTRY_CHANGED, each with a null value id; an unchanged value fires neither.
          dpSectionModel.getValueManager().fireValueEntryChanged(field.getElementID(), null,
              AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
          dpSectionModel.getValueManager().fireValueEntryChanged(field.getElementID(), null,
              AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED);
        }
        return changed;
      }
    }
    return false;
  }

  private void requestFocusIfPending() {
    if (focusPending) {
      // Focus is only taken when the current focus owner lies inside a
      // ReconciliationItemDPSection, and the request is deferred to a later event-queue pass
      // through invokeLater.
      if (LNSwingUtilities.getAncestorOfClass(ReconciliationItemDPSection.class,
          FocusManager.getCurrentManager().getFocusOwner()) != null) {
        LNSwingUtilities.invokeLater(treeTable::requestFocus);
      }
      // The flag is cleared either way, so a pending focus request is dropped when the focus is
      // elsewhere.
      focusPending = false;
    }
  }

  private void rebuildColumns() {
    // Addition order sets the column indices; for example, with no debit/credit look, no
    // group-currency detail and no single document, the result is partner, field, currency type,
    // transaction value, report currency, local value, chat, seven columns, and debit/credit mode
    // adds one column after each of the two value columns, giving nine.
    columns.clear();
    boolean valuePerGroupCurrency = dpSectionModel.getCurrentReconciliationElement()
        .getDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY;
    boolean isDebitCreditMode = dpSectionModel.hasDebitCreditLookAndFeel();
    columns.add(new PartnerColumn());
    columns.add(new FieldColumn());

    CurrencyTypeColumn transactionCurrencyTypeColumn = new CurrencyTypeColumn();
    columns.add(transactionCurrencyTypeColumn);
    // The value column is tied to the currency type column added just before it, and its label
    // depends on whether the detail type is value per group currency.
    TransactionValueColumn transactionValueColumn = new TransactionValueColumn(
        transactionCurrencyTypeColumn,
        valuePerGroupCurrency ? UIName.DE("Wert in KW") : UIName.DE("Wert in TW"), isDebitCreditMode);
    columns.add(transactionValueColumn);
    if (isDebitCreditMode) {
      columns.add(new DebitCreditTransactionColumn(transactionValueColumn));
    }

    // The exchange rate column appears only for the value-per-group-currency detail type, between
    // the transaction and the reporting currency groups.
    if (valuePerGroupCurrency) {
      columns.add(new ExchangeRateColumn());
    }

    ReportCurrencyColumn reportingCurrencyTypeColumn = new ReportCurrencyColumn();
    columns.add(reportingCurrencyTypeColumn);
    LocalValueColumn localValueColumn = new LocalValueColumn(
        reportingCurrencyTypeColumn, isDebitCreditMode);
    columns.add(localValueColumn);
    if (isDebitCreditMode) {
      columns.add(new LocalDebitCreditColumn(localValueColumn));
    }
    // Group currency columns need both the value-per-group-currency type and a single-document or
    // value-transaction outline; with all options set the list grows to fifteen columns.
    if (valuePerGroupCurrency && (singleDocumentDetail || valueTransactionDetail)) {
      TransactionCurrencyNameColumn groupCurrencyTypeColumn = new TransactionCurrencyNameColumn();
      columns.add(groupCurrencyTypeColumn);
      GroupCurrencyValueColumn groupCurrencyColumn = new GroupCurrencyValueColumn(
          groupCurrencyTypeColumn, UIName.DE("Wert in TW"), isDebitCreditMode);
      columns.add(groupCurrencyColumn);
      if (isDebitCreditMode) {
        columns.add(new TransactionDebitCreditColumn(groupCurrencyColumn));
      }
    }
    // Date and text columns follow any group currency columns and come before the chat column.
    if (singleDocumentDetail) {
      columns.add(new DateColumn());
      columns.add(new ReconciliationTextColumn(UIName.DE("Text")));
    }

    // Added last in every configuration, so the chat column is always the final column.
    columns.add(new ChatColumn());
  }

  private boolean isCutOffered(LNTreeTableSelection selection) {
    // The first selected node that is a field node or a chat owner with children decides the
    // answer; other nodes, including chat owners with no children, are skipped.
    for (Object obj : selection.getSelectedNodes()) {
      if (obj instanceof AbstractFieldTreeDataNode) {
        return isEditableOwnValue((AbstractFieldTreeDataNode) obj);
      }
      if (obj instanceof ChatOwner) {
        ChatOwner chatOwner = (ChatOwner) obj;
        List<?> children = chatOwner.getChildren();
        if (!children.isEmpty()) {
          // The first child of a chat owner is cast to a field node, and only its own-value flag
          // is checked before falling back to allowsDifferences.
          if (((AbstractFieldTreeDataNode) children.get(0)).isOwnValue()) {
            return true;
          }
          return chatOwner.allowsDifferences();
        }
      }
    }

    return false;
  }

  private boolean isCutEnabled(LNTreeTableSelection selection) {
    if (dpSectionModel.isReadOnly()) {
      return false;
    }

    // Every selected node must be a complete ReconciliationNode, and no chat owner may hold a
    // child that is locked for edit and holds values; with no selected nodes the result is true
    // unless read-only.
    for (Object obj : selection.getSelectedNodes()) {
      if (!(obj instanceof ReconciliationNode)) {
        return false;
      }
      if (!(((ReconciliationNode) obj).isComplete())) {
        return false;
      }
      if (obj instanceof ChatOwner) {
        for (TreeDataNode node : ((ChatOwner) obj).getChildren()) {
          AbstractFieldTreeDataNode fieldNode = (AbstractFieldTreeDataNode) node;
          if (fieldNode.isLockedForEdit() && fieldNode.containsValues()) {
            return false;
          }
        }
      }
    }
    return true;
  }

  private boolean isPasteOffered(LNTreeTableSelection selection) {
    for (Object obj : selection.getSelectedNodes()) {
      if (obj instanceof AbstractFieldTreeDataNode) {
        return isEditableOwnValue((AbstractFieldTreeDataNode) obj);
      }
      // Unlike cut, paste is offered for every chat owner and contact node, without looking at
      // children.
      if (obj instanceof ChatOwner || obj instanceof ContactReconciliationNode) {
        return true;
      }
    }

    return false;
  }

  private boolean isPasteEnabled(LNTreeTableSelection selection) {
    if (dpSectionModel.isReadOnly()) {
      return false;
    }

    // The first selected node is read before the single-cell check, so the selection must hold at
    // least one node here.
    Object obj = selection.getSelectedNodes()[0];

    if (!selection.isSingleCellSelection() || !(obj instanceof ReconciliationNode)) {
      // Paste is only available for a single cell selection
      return false;
    }

    // Every cut node must be droppable onto the selected node.
    if (!cutNodes.isEmpty()) {
      ReconciliationNode node = (ReconciliationNode) obj;
      for (ReconciliationNode cutNode : cutNodes) {
        if (!node.isDropAllowed(cutNode)) {
          return false;
        }
      }
      return true;
    }

    // Nothing has been cut, so paste stays disabled.
    return false;
  }

  private boolean isSingleDocumentDetail() {
    DetailType detailType = dpSectionModel.getCurrentReconciliationElement().getDetailType();
    // Both detail flags can be true at once, for example with value per group currency and both a
    // single-document and a value-transaction outline.
    return detailType == DetailType.SINGLE_DOCUMENT || (detailType == DetailType.VALUE_PER_GROUP_CURRENCY
        && dpSectionModel.hasDetailOutline(DetailOutlineEnum.SINGLE_DOCUMENT));
  }

  private boolean isValueTransactionDetail() {
    return (dpSectionModel.getCurrentReconciliationElement().getDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY)
        && (dpSectionModel.hasDetailOutline(DetailOutlineEnum.VALUE_TRANSACTION)
            || dpSectionModel.hasDetailOutline(DetailOutlineEnum.ACCOUNTS_TRANSACTION));
  }

  private boolean isEditableOwnValue(AbstractFieldTreeDataNode node) {
    // A value is editable only if it is the user's own, not locked for edit, and the section's IC
    // data is not yet completed.
    return node.isOwnValue() && !node.isLockedForEdit() && !dpSectionModel.isICDataCompleted();
  }

  private @Nullable ReconciliationNode getNodeAtRow(int row) {
    // If the node at the given row is a reconciliation node, return the node; otherwise
    // return null.
    TreePath treePath = treeTable.getTreePath(row);
    if (treePath != null) {
      Object leaf = treePath.getLastPathComponent();
      // Rows such as header rows, whose last path component is not a ReconciliationNode, give
      // null, which getColumnSpanning turns into a span of one.
      if (leaf instanceof ReconciliationNode) {
        return (ReconciliationNode) leaf;
      }
    }
    return null;
  }

  /**
   * Cuts the selection that was current when the menu was built, as the selection is stored at
   * construction time.
   */
  private class CutAction extends ClientUserAction {

    private transient LNTreeTableSelection selection;

    private CutAction(UIContext uiContext, LNTreeTableSelection selection) {
      super(uiContext, UIText.DE("Ausschneiden"), Symbol.CUT_16);
      this.selection = selection;
      // Multi-cell selections get a label with the number of selected nodes in place of the plain
      // cut text.
      if (!selection.isSingleCellSelection()) {
        setName(UIText.textDE("%1 Elemente ausschneiden")
            .param("%1", selection.getSelectedNodes().length).build());
      }
      setAccelerator(LNKeyStroke.CUT);
      setAcceleratorEnabled(true);
    }

    @Override
    protected void doExecute(ActionEvent e) {
      // Earlier cut marks are removed first, so only the nodes of the latest cut are marked and
      // kept for pasting.
      for (ReconciliationNode node : cutNodes) {
        node.setMarkedAsCut(false);
      }
      cutNodes.clear();
      for (Object obj : selection.getSelectedNodes()) {
        // The assert only runs with assertions enabled; without them a non-ReconciliationNode
        // fails at the cast on the next line.
        assert obj instanceof ReconciliationNode;
        ReconciliationNode node = (ReconciliationNode) obj;
        node.setMarkedAsCut(true);
        cutNodes.add(node);
      }
    }
  }

  private class PasteAction extends ClientUserAction {

    /**
     * Stores the cell that was interacted with when the menu was built; doExecute pastes onto the
     * node of that cell.
     */
    private transient LNTreeTableCell cell;

    private PasteAction(UIContext uiContext, LNTreeTableCell cell) {
      super(uiContext, UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16);
      this.cell = cell;
      // The plural label is used only when more than one node is waiting to be pasted.
      if (cutNodes.size() > 1) {
        setName(UIText.textDE("%1 Elemente einfügen").param("%1", cutNodes.size()).build());
      }
      setAccelerator(LNKeyStroke.PASTE);
    }

    @Override
    protected void doExecute(ActionEvent e) {
      ReconciliationNode node = (ReconciliationNode) cell.getNode();
      // Each cut node is pasted onto the target and unmarked in the set's iteration order, and the
      // set is then cleared, so a second paste finds nothing and isPasteEnabled returns false.
      for (ReconciliationNode cutNode : cutNodes) {
        node.pasteNode(cutNode);
        cutNode.setMarkedAsCut(false);
      }
      cutNodes.clear();
    }
  }

  private class CopyAction extends ClientUserAction {

    private CopyAction(UIContext uiContext) {
      super(uiContext, UIText.DE("Kopieren"), Symbol.COPY_16);
      // The plural label depends on the number of cut nodes, not on the current selection.
      if (cutNodes.size() > 1) {
        setName(UIText.textDE("%1 Elemente kopieren").param("%1", cutNodes.size())
            .build());
      }
      setAccelerator(LNKeyStroke.COPY);
    }

    @Override
    protected void doExecute(ActionEvent e) {
      // Copying goes through the tree table's clipboard handler and leaves the cut set and its
      // marks untouched.
      treeTable.getClipboardHandler().copySelectionToClipBoard();
    }
  }
}
