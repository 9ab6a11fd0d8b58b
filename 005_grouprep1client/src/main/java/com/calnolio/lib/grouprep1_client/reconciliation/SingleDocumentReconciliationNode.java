/*
 * Lets a reconciliation node keep its date and text under one field key shared by both instance
 * documents; that same key also serves as its value-per-transaction key.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;

import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Reconciliation node which uses a single value for both instance documents.
 */
public interface SingleDocumentReconciliationNode extends ValuePerTransactionEntryHolder
{
	@Override
	default FieldKey getValuePerTransactionFieldKey()
	{
		return getOrCreateSingleDocumentKey();
	}

	FieldKey getOrCreateSingleDocumentKey();

	default boolean setDate(final Date date)
	{
		// Both setters skip nodes whose detail type is VALUE_PER_TRANSACTION, write only when the
		// new value differs from the stored one, and return true only when they wrote.
		if(getReconciliationDetailType() != AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION)
		{
			final FieldKey fieldKey = getOrCreateSingleDocumentKey();
			if(!getValueManager().read().getDetailDate(fieldKey).equals(date))
			{
				getValueManager().write().setDetailDate(fieldKey, date);
				return true;
			}
		}
		return false;
	}

	default boolean setReconciliationText(final @Nullable String reconciliationText)
	{
		if(getReconciliationDetailType() != AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION)
		{
			final FieldKey fieldKey = getOrCreateSingleDocumentKey();
			// Util.equals is used here so that a null text can be compared with the stored text.
			if(!Util.equals(getValueManager().read().getDetailText(fieldKey), reconciliationText))
			{
				getValueManager().write().setDetailText(fieldKey, reconciliationText);
				return true;
			}
		}
		return false;
	}
}
