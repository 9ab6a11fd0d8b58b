/*
 * Shows one field's own or partner value in the transaction currency of its parent row, read as a
 * long from the parent's ReconciliationContainerItemsByField, along with its local currency value.
 * The own local value comes from the detail row that findRowKey finds by currency. The partner's
 * comes from a ValuePerTransactionCurrencyContainer of the items. getValuePerTransactionFieldKey
 * appends that detail row when an own value is first entered, and pasteNode copies another row's
 * transaction value and code.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByField;
import com.calnolio.lib.grouprep1_shared.container.ValuePerTransactionCurrencyContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field row below a transaction currency row: the field's value of one document (own or
 * partner) in that currency. The own value is kept in the detail row of the field that has this
 * transaction currency; entering a value where there is none adds that row.
 */
class TransactionFieldTreeDataNode extends AbstractFieldTreeDataNode implements ValuePerTransactionEntryHolder
{
  TransactionFieldTreeDataNode(ReconciliationItemDPSectionModel dpSectionModel, UIContext context, TransactionCurrencyTreeDataNode parent,
                               ConceptElement field, boolean own)
  {
    super(dpSectionModel, context, parent, field, own);
  }

  /**
   * The constructor only accepts a TransactionCurrencyTreeDataNode parent, and this cast and
   * getCurrency rely on that.
   */
  @Override
  public ReconciliationContainerItemsByField getItems()
  {
    return ((TransactionCurrencyTreeDataNode) getParent()).getItems();
  }

  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION;
  }

  @Override
  List<TreeDataNode> createChildren()
  {
    return Collections.emptyList();
  }

  /**
   * The parent's currency, possibly null; the lookups then compare against a null currency ID.
   */
  @Nullable
  private InstanceDocumentCurrency getCurrency()
  {
    return ((TransactionCurrencyTreeDataNode) getParent()).getCurrencyContainer();
  }

  /**
   * One long amount per side; containsValues, getLocalValue and getTransactionDebitCredit all
   * derive from it.
   */
  private long getLongValue()
  {
    return isOwnValue() ? getItems().getOwnLongValue(getField(), getCurrency(), Name.NIL)
                        : getItems().getOtherLongValue(getField(), getCurrency(), Name.NIL);
  }

  @Override
  public boolean containsValues()
  {
    // A stored zero counts as no value, unlike the row existence check that the local currency
    // getters use.
    return getLongValue() != 0;
  }

  @Override
  public boolean containsValuesToDisplayLine()
  {
    List<ConceptElement> fields = Collections.singletonList(getField());
    return isOwnValue() ? getItems().containsOwnValuesToDisplayLine(fields, getCurrency())
                        : getItems().containsOtherValuesToDisplayLine(fields, getCurrency());
  }

  @Override
  InstanceDocumentCurrency getTransactionCurrency()
  {
    return getCurrency();
  }

  @Override
  InstanceDocumentCurrency getValueColumnCurrency()
  {
    return getCurrency();
  }

  @Override
  FormattedNumber getLocalValue()
  {
    // Formatted through the inherited helper for this row's transaction currency.
    return getFieldDisplayValue(getLongValue(), getCurrency());
  }

  @Override
  String getTransactionDebitCredit()
  {
    return getFieldDebitCredit(getLongValue());
  }

  @NotNull
  @Override
  Name getDocumentName()
  {
    return getLocalCurrency().getCurrencyName();
  }

  /**
   * The partner's values of this currency; null for the own row or where there is none.
   */
  @Nullable
  private ValuePerTransactionCurrencyContainer findOtherContainer()
  {
    return isOwnValue() ? null : getItems().getOtherContainer(getField(), getCurrency() == null ? null : getCurrency().getCurrencyID());
  }

  /**
   * The value in the local currency: the own one read from the detail row of this currency, the
   * partner's from the partner's values of this currency.
   */
  @Override
  FormattedNumber getLocalCurrencyValue()
  {
    // findRowKey does not check the side itself, so partner rows skip it here and rely only on the
    // partner container.
    FieldKey key = isOwnValue() ? findRowKey() : null;
    ValuePerTransactionCurrencyContainer other = findOtherContainer();
    // The partner's local currency is looked up by UUID among the section's transaction currencies
    // for formatting.
    return other != null ? getFieldDisplayValue(other.getLocalCurrencyValue(), getItems().getCurrency(other.getLocalCurrencyUUID(), getDPSectionModel().getTransactionCurrencies()))
                         : key == null ? null : getValueManager().read().getDisplayValue(key);
  }

  @Override
  String getLocalCurrencyDebitCredit()
  {
    FieldKey key = isOwnValue() ? findRowKey() : null;
    ValuePerTransactionCurrencyContainer other = findOtherContainer();
    return other != null ? getFieldDebitCredit(other.getLocalCurrencyValue())
                         : key == null ? null : getValueManager().read().getDebitCredit(key);
  }

  /**
   * The detail row of the own value that has this transaction currency; null where there is none.
   */
  @Nullable
  private FieldKey findRowKey()
  {
    // Unlike the single document lookup, rows match on transaction currency alone and the first
    // match wins; a row without a currency matches a null parent currency.
    FieldKey fieldKey = getMultiDimFieldKey(false);
    if (fieldKey == null)
    {
      return null;
    }
    InstanceDocumentValueManager valueManager = getValueManager();
    for (int row = 0; row < valueManager.read().getDetailOutlineRowCount(fieldKey); row++)
    {
      FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), row);
      InstanceDocumentCurrency rowCurrency = valueManager.read().getDetailTransactionCurrency(rowKey);
      if (Util.equals(rowCurrency == null ? null : rowCurrency.getCurrencyID(), getCurrency() == null ? null : getCurrency().getCurrencyID()))
      {
        return rowKey;
      }
    }
    return null;
  }

  /**
   * The detail row of this currency, added behind the others where there is none yet.
   */
  @Override
  public FieldKey getValuePerTransactionFieldKey()
  {
    FieldKey rowKey = findRowKey();
    FieldKey fieldKey = getMultiDimFieldKey(false);
    // Returns null when the field has no key, so callers must handle a missing row.
    if (rowKey != null || fieldKey == null)
    {
      return rowKey;
    }
    // The new row index is the current count: with EUR and USD in rows 0 and 1, a CHF entry adds
    // row 2. Only the transaction currency is set, which is all findRowKey needs to find the row
    // again.
    int row = getValueManager().read().getDetailOutlineRowCount(fieldKey);
    rowKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), row);
    getValueManager().setDetailTransactionCurrency(rowKey, getCurrency());
    return rowKey;
  }

  /**
   * A pasted row of the same field gives this own row its transaction value and code.
   */
  @Override
  void pasteNode(ReconciliationNode node)
  {
    if (!(node instanceof TransactionFieldTreeDataNode))
    {
      // Any other node type is refused with an unchecked exception.
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + node.getClass());
    }
    TransactionFieldTreeDataNode source = (TransactionFieldTreeDataNode) node;
    // Copies only the transaction currency side, and the local currency value and code stay as
    // they are. The |= runs both setters, and one change event covers both.
    boolean changed = setTransactionCurrencyValue(source.getLocalValue());
    changed |= setTransactionCurrencyDebitCredit(source.getTransactionDebitCredit());
    if (changed)
    {
      getValueManager().fireValueEntryChanged(getField().getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
    }
  }
}
