/*
 * Base for the rows of the reconciliation tree table: it holds the section model and UI context,
 * stores the given user object under "defaultUserObject", attaches itself to its parent and,
 * unless told not to, fills its children from createChildren while still in the constructor.
 * Subclasses override the getters for the columns they show; each default here returns null, NIL
 * or false, so a row shows nothing in a column it doesn't override. Cell styling starts from a
 * copy of the given format, and cut marking swaps the row format to grey and restores it
 * afterwards.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.DoubleNumber;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.util.List;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ReconciliationNode extends TreeDataNode
{
  private final transient ReconciliationItemDPSectionModel dpSectionModel;
  private final UIContext context;

  ReconciliationNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final TreeDataNode nodeParent, @NotNull final NameData nodeName, final Object userObject)
  {
    // Takes a fresh temporary id from ReconciliationItemDPSection, and children are built.
    this(dpSectionModel, context, ReconciliationItemDPSection.nextTemporaryId(), nodeParent, nodeName, true, userObject);
  }

  ReconciliationNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final long nodeId, @Nullable final TreeDataNode nodeParent, @NotNull final NameData nodeName, final Object userObject)
  {
    this(dpSectionModel, context, nodeId, nodeParent, nodeName, true, userObject);
  }

  ReconciliationNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext context, final long nodeId, @Nullable final TreeDataNode nodeParent, @NotNull final NameData nodeName, final boolean hasChildNodes, final Object userObject)
  {
    super(nodeId, nodeName, null, URIPath.NIL);

    this.dpSectionModel = dpSectionModel;
    this.context = context;

    // Must come before createChildren, since subclasses read their items back from this key while
    // building children.
    setUserObject("defaultUserObject", userObject);

    setParent(nodeParent);

    // createChildren runs before the subclass constructor body, so an override can't rely on
    // fields the subclass sets there; the user object stored above is already available.
    if (hasChildNodes)
      this.setChildren(createChildren());
  }

  abstract List<TreeDataNode> createChildren();

  abstract boolean isComplete();

  abstract void pasteNode(ReconciliationNode pastedNode);

  public abstract AbstractReconciliationElement.DetailType getReconciliationDetailType();

  List<DimensionReconciliationRestrictionContainer> getDrilldownRestrictions()
  {
    return dpSectionModel.getCurrentReconciliationElement().getDrilldownDimensionRestrictionContainers();
  }

  public UIContext getContext()
  {
    return context;
  }

  public ReconciliationItemDPSectionModel getDPSectionModel()
  {
    return dpSectionModel;
  }

  @Nullable
  Object getDetailObject()
  {
    return null;
  }

  Object getTag()
  {
    return null;
  }

  @Nullable
  InstanceDocumentCurrency getLocalValueCurrency()
  {
    return null;
  }

  @NotNull
  Name getCurrencyName()
  {
    return Name.NIL;
  }

  @Nullable
  FormattedNumber getLocalValue()
  {
    return null;
  }

  @Nullable
  String getText()
  {
    return null;
  }

  @Nullable
  InstanceDocumentCurrency getTransactionCurrency()
  {
    return null;
  }

  @Nullable
  FormattedNumber getTransactionValue()
  {
    return null;
  }

  @Nullable
  String getTransactionValueDebitCredit()
  {
    return null;
  }

  @NotNull
  Name getDocumentName()
  {
    return Name.NIL;
  }

  @Nullable
  FormattedNumber getLocalCurrencyValue()
  {
    return null;
  }

  @Nullable
  String getTransactionDebitCredit()
  {
    return null;
  }

  @Nullable
  DoubleNumber getRate()
  {
    return null;
  }

  @NotNull
  ln.base_data.time.point.Date getDate()
  {
    return ln.base_data.time.point.Date.NIL;
  }

  @Nullable
  String getDescription()
  {
    return null;
  }

  ClientUserAction getUserAction()
  {
    return null;
  }

  boolean isDropAllowed(final TreeDataNode draggedOverNode)
  {
    // Dropping is allowed while isICDataCompleted is false; once it is true, a drop is refused
    // only onto this same node.
    return !dpSectionModel.isICDataCompleted() || !Util.equals(draggedOverNode, this);
  }

  LNCellFormat styleCell(LNCellFormat cellFormat,
    boolean nodeSelected,
    int columnIndex,
    int columnCount,
    Function<Integer, ReconciliationCellFormats.ReconciliationColumn> getReconciliationColumn,
    Function<Object, Boolean> nodeIsCompleted)
  {
    // Works on a clone so the format passed in is not changed by the border edits below or in
    // subclasses.
    cellFormat = cellFormat.cloneFormat();

    // Bordered rows clear border indices 2 and 3 in each column whose index differs from
    // columnCount.
    if (isBordered() && columnIndex != columnCount)
    {
      cellFormat.setBorderStyle(2, LNCellBorderStyle.NONE);
      cellFormat.setBorderStyle(3, LNCellBorderStyle.NONE);
    }
    return cellFormat;
  }

  @NotNull
  Data getLabel(ReconciliationCellFormats.ReconciliationColumn column, boolean hasElevationIndicator)
  {
    return Text.NIL;
  }

  boolean isEditable()
  {
    return !dpSectionModel.isReadOnly();
  }

  boolean isBordered()
  {
    return false;
  }

  /**
   * The currency of the value in the transaction value column, which gives its decimal digits;
   * null where the row has none.
   */
  @Nullable
  InstanceDocumentCurrency getValueColumnCurrency()
  {
    return null;
  }

  /**
   * The debit/credit code of the local currency value.
   */
  @Nullable
  String getLocalCurrencyDebitCredit()
  {
    return null;
  }

  /**
   * The debit/credit code of the transaction value in the group currency table.
   */
  @Nullable
  String getTransactionGroupDebitCredit()
  {
    return null;
  }

  /**
   * The text that tells the difference allowed for the column; NIL where none is shown.
   */
  @NotNull
  Data getAllowedDifferenceText(ReconciliationCellFormats.ReconciliationColumn column, boolean local)
  {
    return Text.NIL;
  }

  /**
   * A cut row stays where it is, shown grey, until it is pasted.
   */
  void setMarkedAsCut(boolean markedAsCut)
  {
    // The current format is saved only on the change from uncut to cut, so marking an already cut
    // row again doesn't overwrite the saved format with grey; unmarking restores it only when the
    // row was cut.
    if (markedAsCut && !this.markedAsCut)
    {
      rowFormatBeforeCut = getRowFormatID();
      setRowFormatID(com.calnolio.lisa.util.Resources.FORMAT_CONTENT_GRAY);
    }
    else if (!markedAsCut && this.markedAsCut)
    {
      setRowFormatID(rowFormatBeforeCut);
    }
    this.markedAsCut = markedAsCut;
  }

  boolean isMarkedAsCut()
  {
    return markedAsCut;
  }

  /**
   * False on a new node; rowFormatBeforeCut means something only while this is true.
   */
  private boolean markedAsCut;
  private int rowFormatBeforeCut;
}
