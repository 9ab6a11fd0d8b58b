/*
 * Shows and edits one field's entry for the document and transaction currency of its parent row.
 * Own rows read and write a detail row of the field, which findRowKey locates by reconciliation ID
 * and currency. Partner rows read a SingleDocumentContainer from the parent's items instead. Every
 * getter looks for a partner container first and only then for an own detail row, and returns
 * null, or Date.NIL for the date, when neither exists. getOrCreateSingleDocumentKey appends the
 * detail row on first entry, and pasteNode copies another row's values through the inherited
 * setters.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lib.grouprep1_shared.container.SingleDocumentContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field row below a document row: the field's entry for one single document (reconciliation ID)
 * and transaction currency, with its date and text. The own entry is the detail row of the field
 * that has this document and currency; entering a value where there is none adds that row. The
 * partner's entry is read from the document's items.
 */
class DocumentFieldTreeDataNode extends AbstractFieldTreeDataNode implements SingleDocumentReconciliationNode
{
  DocumentFieldTreeDataNode(ReconciliationItemDPSectionModel dpSectionModel, UIContext context, DocumentTreeDataNode parent,
                            ConceptElement field, boolean own)
  {
    super(dpSectionModel, context, parent, field, own);
  }

  /**
   * The constructor only takes a DocumentTreeDataNode parent, and this cast relies on that;
   * document name, currency and items all come from it.
   */
  private DocumentTreeDataNode getDocument()
  {
    return (DocumentTreeDataNode) getParent();
  }

  @Override
  public ReconciliationContainerItemsByDocument getItems()
  {
    return getDocument().getItems();
  }

  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT;
  }

  /**
   * Single document entries are leaves of the tree.
   */
  @Override
  List<TreeDataNode> createChildren()
  {
    return Collections.emptyList();
  }

  /**
   * Scans the field's detail rows from 0 and returns the first whose reconciliation ID equals the
   * document name and whose transaction currency ID matches the document's; two missing currencies
   * count as a match. Partner rows and fields without a key get null, and the row count is read
   * again on every pass.
   */
  @Nullable
  private FieldKey findRowKey()
  {
    FieldKey fieldKey = getMultiDimFieldKey(false);
    if (fieldKey == null || !isOwnValue())
    {
      return null;
    }
    InstanceDocumentValueManager valueManager = getValueManager();
    InstanceDocumentCurrency currency = getDocument().getTransactionCurrency();
    for (int row = 0; row < valueManager.read().getDetailOutlineRowCount(fieldKey); row++)
    {
      FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), row);
      InstanceDocumentCurrency rowCurrency = valueManager.read().getDetailTransactionCurrency(rowKey);
      if (valueManager.read().getDetailReconciliationID(rowKey).equals(getDocument().getDocumentNameValue())
          && Util.equals(rowCurrency == null ? null : rowCurrency.getCurrencyID(), currency == null ? null : currency.getCurrencyID()))
      {
        return rowKey;
      }
    }
    return null;
  }

  /**
   * The partner's entry of this document and currency; null for the own row or where there is none.
   */
  @Nullable
  private SingleDocumentContainer findOtherContainer()
  {
    InstanceDocumentCurrency currency = getDocument().getTransactionCurrency();
    return isOwnValue() ? null : getItems().getOtherContainer(getField(), getDocument().getDocumentNameValue(), currency == null ? null : currency.getCurrencyID());
  }

  @Override
  public FieldKey getOrCreateSingleDocumentKey()
  {
    FieldKey rowKey = findRowKey();
    FieldKey fieldKey = getMultiDimFieldKey(false);
    if (rowKey != null || fieldKey == null)
    {
      return rowKey;
    }
    // The new row goes behind the existing ones: with rows 0 to 2 present it gets index 3.
    int row = getValueManager().read().getDetailOutlineRowCount(fieldKey);
    rowKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), row);
    // Both the reconciliation ID and the currency are set because findRowKey matches on both;
    // without either, the next lookup would miss this row and add another one.
    getValueManager().setDetailReconciliationID(rowKey, getDocument().getDocumentNameValue());
    getValueManager().setDetailTransactionCurrency(rowKey, getDocument().getTransactionCurrency());
    return rowKey;
  }

  /**
   * An own row counts as having values as soon as its detail row exists, whatever that row holds.
   * A partner row asks the items for values of this field, document and currency.
   */
  @Override
  public boolean containsValues()
  {
    return findRowKey() != null || !isOwnValue() && getItems().containsOtherValuesForCurrency(Collections.singletonList(getField()),
        getDocument().getDocumentNameValue(), getValueColumnCurrency() == null ? null : getValueColumnCurrency().getCurrencyID());
  }

  @Override
  public boolean containsValuesToDisplayLine()
  {
    return containsValues();
  }

  @Override
  InstanceDocumentCurrency getTransactionCurrency()
  {
    return getDocument().getTransactionCurrency();
  }

  @Override
  InstanceDocumentCurrency getValueColumnCurrency()
  {
    return getDocument().getTransactionCurrency();
  }

  @Override
  FormattedNumber getLocalValue()
  {
    // Partner values are formatted for the document's transaction currency; own values come
    // already formatted from the detail row.
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    return other != null ? getFieldDisplayValue(other.getTransactionCurrencyValue(), getTransactionCurrency())
                         : key == null ? null : getValueManager().read().getDetailTransactionCurrencyDisplayValue(key);
  }

  @Override
  String getTransactionDebitCredit()
  {
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    return other != null ? getFieldDebitCredit(other.getTransactionCurrencyValue())
                         : key == null ? null : getValueManager().read().getDetailTransactionCurrencyDebitCredit(key);
  }

  @NotNull
  @Override
  Name getDocumentName()
  {
    return getLocalCurrency().getCurrencyName();
  }

  @Override
  FormattedNumber getLocalCurrencyValue()
  {
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    // The partner's local currency is looked up by its UUID among the section's transaction
    // currencies, so its value is formatted for that currency rather than for the document's.
    return other != null ? getFieldDisplayValue(other.getLocalCurrencyValue(), getItems().getCurrency(other.getLocalCurrencyUUID(), getDPSectionModel().getTransactionCurrencies()))
                         : key == null ? null : getValueManager().read().getDisplayValue(key);
  }

  @Override
  String getLocalCurrencyDebitCredit()
  {
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    return other != null ? getFieldDebitCredit(other.getLocalCurrencyValue())
                         : key == null ? null : getValueManager().read().getDebitCredit(key);
  }

  @NotNull
  @Override
  ln.base_data.time.point.Date getDate()
  {
    // Never null: a row without an own or partner entry gets Date.NIL.
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    return other != null ? other.getDate()
                         : key == null ? ln.base_data.time.point.Date.NIL : getValueManager().read().getDetailDate(key);
  }

  @Override
  String getDescription()
  {
    FieldKey key = findRowKey();
    SingleDocumentContainer other = findOtherContainer();
    return other != null ? other.getReconciliationText()
                         : key == null ? null : getValueManager().read().getDetailText(key);
  }

  /**
   * A pasted row of the same field gives this own entry its values, date and text.
   */
  @Override
  void pasteNode(ReconciliationNode node)
  {
    if (!(node instanceof DocumentFieldTreeDataNode))
    {
      // Any other node type is refused with an unchecked exception.
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + node.getClass());
    }
    // The non-short-circuit |= makes every setter run even after an earlier one reported a change,
    // so all four parts are copied; the change event is then fired once for the field.
    DocumentFieldTreeDataNode source = (DocumentFieldTreeDataNode) node;
    boolean changed = setTransactionCurrencyValue(source.getLocalValue());
    changed |= setLocalCurrencyValue(source.getLocalCurrencyValue());
    changed |= setDate(source.getDate());
    changed |= setReconciliationText(source.getDescription());
    if (changed)
    {
      getValueManager().fireValueEntryChanged(getField().getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
    }
  }
}
