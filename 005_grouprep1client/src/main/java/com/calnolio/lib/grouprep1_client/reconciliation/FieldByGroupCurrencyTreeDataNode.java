/*
 * Shows one field's own or partner value of a group currency row twice: in the document's local
 * currency and converted into the group currency, together with the conversion rate. Values and
 * existence checks come from the parent's ReconciliationContainerItemsByGroupCurrency, which picks
 * the own or the other variant by isOwnValue, and the conversion gets the section's transaction
 * currencies. Only own rows can be written, through the local currency setters that pasteNode also
 * uses. The accounts of fields with an account outline become ValuePerAccountEntryTreeDataNode
 * children.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.ValuePerAccountContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.DoubleNumber;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.summa.client.viewconfig.ClarkAppFrameViewConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field row below the group currency row: the field's value of one document (own or partner) in
 * its local currency and converted into the group currency. Fields with an account outline show
 * one child row per account. The own value is entered in the local currency.
 */
class FieldByGroupCurrencyTreeDataNode extends AbstractFieldTreeDataNode implements LocalCurrencyValueHolder
{
  FieldByGroupCurrencyTreeDataNode(ReconciliationItemDPSectionModel dpSectionModel, UIContext context, GroupCurrencyTreeDataNode parent,
                                   ConceptElement field, boolean own)
  {
    super(dpSectionModel, context, parent, field, own);
  }

  /**
   * Casts the same parent that getItems casts. This holds only while that group currency row is
   * also a ReconciliationSumNode; otherwise it throws ClassCastException.
   */
  @Override
  public ReconciliationSumNode getSumParent()
  {
    return (ReconciliationSumNode) getParent();
  }

  @Override
  public ReconciliationContainerItemsByGroupCurrency getItems()
  {
    return ((GroupCurrencyTreeDataNode) getParent()).getItems();
  }

  @Override
  public AbstractReconciliationElement.DetailType getReconciliationDetailType()
  {
    return AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY;
  }

  /**
   * One row per account for fields with an account outline, none otherwise.
   */
  @Override
  List<TreeDataNode> createChildren()
  {
    if (getField().getDetailOutline() != DetailOutlineEnum.ACCOUNTS)
    {
      return Collections.emptyList();
    }
    List<TreeDataNode> children = new ArrayList<>();
    // Each account child keeps this row's own flag, so an own row lists only own accounts and a
    // partner row only the partner's, in the order the items return them.
    List<ValuePerAccountContainer> accounts = isOwnValue() ? getItems().getOwnValuePerAccountContainers(getField())
                                                           : getItems().getOtherValuePerAccountContainers(getField());
    for (ValuePerAccountContainer account : accounts)
    {
      children.add(new ValuePerAccountEntryTreeDataNode(getDPSectionModel(), getContext(), this, account, isOwnValue()));
    }
    return children;
  }

  @Override
  public boolean containsValues()
  {
    // Both checks look at this single field only, on the own or on the other side.
    List<ConceptElement> fields = Collections.singletonList(getField());
    return isOwnValue() ? getItems().containsOwnValues(fields) : getItems().containsOtherValues(fields);
  }

  @Override
  public boolean containsValuesToDisplayLine()
  {
    List<ConceptElement> fields = Collections.singletonList(getField());
    return isOwnValue() ? getItems().containsOwnValuesToDisplayLine(fields) : getItems().containsOtherValuesToDisplayLine(fields);
  }

  /**
   * A group without values has no account rows that could be edited.
   */
  boolean isEmptyGroup()
  {
    return !containsValues();
  }

  /**
   * Raw long amount in the local currency, which getLocalCurrencyValue formats with the local
   * currency's decimal digits.
   */
  private long getLocalLongValue()
  {
    return isOwnValue() ? getItems().getOwnLocalLongValue(getField()) : getItems().getOtherLocalLongValue(getField());
  }

  private long getGroupCurrencyLongValue()
  {
    // The items get the section's transaction currencies along with the field to produce the group
    // currency amount.
    List<InstanceDocumentCurrency> currencies = getDPSectionModel().getTransactionCurrencies();
    return isOwnValue() ? getItems().getOwnGroupCurrencyLongValue(getField(), currencies)
                        : getItems().getOtherGroupCurrencyLongValue(getField(), currencies);
  }

  @Nullable
  private InstanceDocumentCurrency getGroupCurrency()
  {
    return getItems().getGroupCurrency(getDPSectionModel().getTransactionCurrencies());
  }

  @NotNull
  @Override
  Name getCurrencyName()
  {
    // Name.NIL where the section has no group currency, so callers always get a non-null name.
    InstanceDocumentCurrency groupCurrency = getGroupCurrency();
    return groupCurrency == null ? Name.NIL : groupCurrency.getCurrencyName();
  }

  @Override
  InstanceDocumentCurrency getValueColumnCurrency()
  {
    return getGroupCurrency();
  }

  /**
   * The value converted into the group currency.
   */
  @Override
  FormattedNumber getLocalValue()
  {
    InstanceDocumentCurrency groupCurrency = getGroupCurrency();
    // Null without a group currency, since there are then no decimal digits to format with. Also
    // null for a field without values, so an empty row shows no zero.
    if (groupCurrency == null || !containsValues())
    {
      return null;
    }
    return InstanceDocumentEditorUtil.getDisplayValue(getField().getDebitCreditConf(), getGroupCurrencyLongValue(), groupCurrency.getDecimalDigits(), false);
  }

  @Override
  String getTransactionDebitCredit()
  {
    // The code is only given for fields with debit/credit look and feel, and it is taken from the
    // group currency amount to match the value column.
    return getField().getDebitCreditConf().isDebitCreditLookAndFeel() ? InstanceDocumentEditorUtil.getDebitCreditValue(getGroupCurrencyLongValue()) : null;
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
    if (!containsValues())
    {
      return null;
    }
    return InstanceDocumentEditorUtil.getDisplayValue(getField().getDebitCreditConf(), getLocalLongValue(), getLocalCurrency().getDecimalDigits(), false);
  }

  @Override
  String getLocalCurrencyDebitCredit()
  {
    return getField().getDebitCreditConf().isDebitCreditLookAndFeel() ? InstanceDocumentEditorUtil.getDebitCreditValue(getLocalLongValue()) : null;
  }

  /**
   * The rate of the local currency into the group currency, as the field's period type takes it,
   * with all its decimals; at most 5 where the view option "Max. 5 Nachkommastellen anzeigen" is on.
   */
  @Override
  DoubleNumber getRate()
  {
    InstanceDocumentCurrency localCurrency = getLocalCurrency();
    // Instant fields take the instant conversion rate, and every other period type takes the
    // duration rate.
    double rate = getField().getPeriodType() == PeriodTypeEnum.INSTANT_TYPE ? localCurrency.getInstantCurrencyConversionRate()
                                                                            : localCurrency.getDurationCurrencyConversionRate();
    boolean fiveDigits = ((ClarkAppFrameViewConfig) getContext().getAppFrameViewConfig()).isShowFiveDigitsForCurrencyRates();
    // BigDecimal.valueOf uses the double's shortest decimal form, so 1.08567 gives scale 5 and 2.0
    // gives scale 1. A large rate such as 1.0E10 gives a negative scale, which max turns into 0.
    // With the five-digit option on, 0.923456789 keeps only 5 of its 9 decimals.
    int decimals = Math.max(0, BigDecimal.valueOf(rate).scale());
    return new DoubleNumber(rate, fiveDigits ? Math.min(5, decimals) : decimals);
  }

  @Override
  public boolean setLocalCurrencyValue(@Nullable FormattedNumber value)
  {
    FieldKey fieldKey = getMultiDimFieldKey(true);
    SummaInstanceDocumentValueManager valueManager = getDPSectionModel().getValueManager();
    // Only own rows are written. An unchanged value is not written again and returns false, so
    // pasteNode fires no event for it.
    if (fieldKey == null || !isOwnValue() || Util.equals(valueManager.read().getDisplayValue(fieldKey), value))
    {
      return false;
    }
    valueManager.write().setDisplayValue(fieldKey, value);
    return true;
  }

  @Override
  public boolean setLocalCurrencyDebitCredit(@Nullable String debitCredit)
  {
    FieldKey fieldKey = getMultiDimFieldKey(true);
    SummaInstanceDocumentValueManager valueManager = getDPSectionModel().getValueManager();
    // Same rule as for the value: a partner row, a missing key or an unchanged code leaves the
    // store alone.
    if (fieldKey == null || !isOwnValue() || Util.equals(valueManager.read().getDebitCredit(fieldKey), debitCredit))
    {
      return false;
    }
    valueManager.write().setDebitCredit(fieldKey, debitCredit);
    return true;
  }

  /**
   * A pasted row of the same field gives this own row its local value and code.
   */
  @Override
  void pasteNode(ReconciliationNode node)
  {
    if (!(node instanceof FieldByGroupCurrencyTreeDataNode))
    {
      throw new IllegalStateException("snh: Node of unhandled type pasted: " + node.getClass());
    }
    FieldByGroupCurrencyTreeDataNode source = (FieldByGroupCurrencyTreeDataNode) node;
    // Only the local currency value and code are copied, since getLocalValue computes the group
    // currency value from the items. The |= keeps the second setter running when the first has
    // already changed something.
    boolean changed = setLocalCurrencyValue(source.getLocalCurrencyValue());
    changed |= setLocalCurrencyDebitCredit(source.getLocalCurrencyDebitCredit());
    if (changed)
    {
      getValueManager().fireValueEntryChanged(getField().getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
    }
  }
}
