/*
 * Default setters for a value row that writes through an InstanceDocumentValueManager at the key
 * from getValuePerTransactionFieldKey. Each setter reads the current value first and writes only
 * when it differs, returning true only when a write happened, so callers can tell whether anything
 * changed.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public interface ValuePerTransactionEntryHolder extends ValueTreeDataNode
{
  FieldKey getValuePerTransactionFieldKey();

  InstanceDocumentValueManager getValueManager();

  @Override
  default boolean setLocalCurrencyValue(@Nullable FormattedNumber value)
  {
    final ConceptElement conceptElement = getField();
    final FieldKey valuePerTransactionFieldKey = getValuePerTransactionFieldKey();
    final InstanceDocumentValueManager valueManager = getValueManager();
    // Guarded by the field being present rather than by the key; the new value is compared with
    // the display value at that key.
    if (conceptElement != null && !Util.equals(valueManager.read().getDisplayValue(valuePerTransactionFieldKey), value))
    {
      valueManager.write().setDisplayValue(valuePerTransactionFieldKey, value);
      return true;
    }
    return false;
  }

  @Override
  default boolean setLocalCurrencyDebitCredit(@Nullable String debitCredit)
  {
    final FieldKey valuePerTransactionFieldKey = getValuePerTransactionFieldKey();
    if (valuePerTransactionFieldKey != null && !Util.equals(getValueManager().read().getDebitCredit(valuePerTransactionFieldKey), debitCredit))
    {
      getValueManager().write().setDebitCredit(valuePerTransactionFieldKey, debitCredit);
      return true;
    }
    return false;
  }

  /**
   * Transaction currency values go to the detail transaction currency entries, which are kept
   * apart from the display value set by setLocalCurrencyValue.
   */
  default boolean setTransactionCurrencyValue(@Nullable FormattedNumber value)
  {
    final FieldKey valuePerTransactionFieldKey = getValuePerTransactionFieldKey();
    if (valuePerTransactionFieldKey != null && !Util.equals(getValueManager().read().getDetailTransactionCurrencyDisplayValue(valuePerTransactionFieldKey), value))
    {
      getValueManager().write().setDetailTransactionCurrencyDisplayValue(valuePerTransactionFieldKey, value);
      return true;
    }
    return false;
  }

  default boolean setTransactionCurrencyDebitCredit(@Nullable String debitCredit)
  {
    final ConceptElement conceptElement = getField();
    final FieldKey valuePerTransactionFieldKey = getValuePerTransactionFieldKey();
    // Also requires the field's debit/credit configuration to use the debit/credit look and feel;
    // otherwise nothing is written and false is returned.
    if (valuePerTransactionFieldKey != null && !Util.equals(getValueManager().read().getDetailTransactionCurrencyDebitCredit(valuePerTransactionFieldKey), debitCredit) && conceptElement.getDebitCreditConf().isDebitCreditLookAndFeel())
    {
      getValueManager().write().setDetailTransactionCurrencyDebitCredit(valuePerTransactionFieldKey, debitCredit);
      return true;
    }
    return false;
  }
}
