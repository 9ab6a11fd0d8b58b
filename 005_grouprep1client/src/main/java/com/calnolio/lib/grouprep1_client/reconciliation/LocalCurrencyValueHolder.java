/*
 * Redeclares the two local currency setters of ValueTreeDataNode, so that rows entered only in
 * their document's local currency are typed by this interface.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.lisa.util.FormattedNumber;

import org.jetbrains.annotations.Nullable;

/**
 * Value row whose value is entered in the local currency of its document only, without a
 * transaction currency. The setters return true only when they changed the stored value.
 */
public interface LocalCurrencyValueHolder extends ValueTreeDataNode
{
  @Override
  boolean setLocalCurrencyValue(@Nullable FormattedNumber value);

  @Override
  boolean setLocalCurrencyDebitCredit(@Nullable String debitCredit);
}
