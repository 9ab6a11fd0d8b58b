/*
 * Represents one account's entry as a leaf below a field-by-group-currency node in the
 * reconciliation tree. Field, items and sum parent come from that parent, while the amounts come
 * from the account container. The local currency amount is shown through the field's debit/credit
 * configuration and edited through a field key built from the parent's group key plus this node's
 * position among its siblings, with edits going to the section model's value manager. Only own
 * values in a non-empty group are editable, and own values are drawn in purple.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.ValuePerAccountContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TreeDataNode for reconciliation entries per account.
 */
public class ValuePerAccountEntryTreeDataNode extends AbstractValueTreeDataNode implements LocalCurrencyValueHolder
{
	/**
	 * Source of the account code, account name, local currency ID and local currency value.
	 */
	private final ValuePerAccountContainer accountContainer;
	/**
	 * True when the entry belongs to the document being edited; it decides editability, colour and
	 * how a link on this node is followed.
	 */
	private final boolean ownValue;

	ValuePerAccountEntryTreeDataNode(final ReconciliationItemDPSectionModel dpSectionModel, final UIContext ctx, final TreeDataNode parent, final ValuePerAccountContainer accountContainer, boolean ownValue)
	{
		// The node is named after the account code.
		super(dpSectionModel, ctx, parent, Name.safeValueOf(accountContainer.getAccountCode()), accountContainer);
		this.accountContainer = accountContainer;
		this.ownValue = ownValue;
	}

	@Override
	@NotNull
	public FieldByGroupCurrencyTreeDataNode getParent()
	{
		// Callers rely on the parent being a FieldByGroupCurrencyTreeDataNode; any other parent
		// type makes the cast throw.
		final TreeDataNode parent = super.getParent();
		assert parent != null;
		return (FieldByGroupCurrencyTreeDataNode) super.getParent();
	}

	@Override
	public ConceptElement getField()
	{
		return getParent().getField();
	}

	@Override
	public boolean isOwnValue()
	{
		return ownValue;
	}

	@Override
	public ReconciliationContainerItemsByGroupCurrency getItems()
	{
		return getParent().getItems();
	}

	@Override
	public AbstractReconciliationElement.DetailType getReconciliationDetailType()
	{
		// Always reports value per group currency, whatever detail type the element itself has.
		return AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY;
	}

	@Override
	public boolean setLocalCurrencyValue(@Nullable FormattedNumber value)
	{
		FieldKey fieldKey = createLocalFieldKey();
		SummaInstanceDocumentValueManager valueManager = getDPSectionModel().getValueManager();

		// Returns false without writing when no key can be built or the stored display value
		// already equals the new one, so true means the value manager was changed.
		if(fieldKey == null)
			return false;
		if(Util.equals(valueManager.read().getDisplayValue(fieldKey), value))
			return false;

		valueManager.write().setDisplayValue(fieldKey, value);
		return true;
	}

	@Override
	public boolean setLocalCurrencyDebitCredit(@Nullable String debitCredit)
	{
		FieldKey fieldKey = createLocalFieldKey();
		SummaInstanceDocumentValueManager valueManager = getDPSectionModel().getValueManager();

		if(fieldKey == null)
			return false;

		// Same rule as for the value: without a key or without a change there is no write.
		if(Util.equals(valueManager.read().getDebitCredit(fieldKey), debitCredit))
			return false;

		valueManager.write().setDebitCredit(fieldKey, debitCredit);
		return true;
	}

	@Override
	List<TreeDataNode> createChildren()
	{
		// Account entries are always leaves.
		return Collections.emptyList();
	}

	@Override
	boolean isComplete()
	{
		return true;
	}

	@Override
	void pasteNode(ReconciliationNode node)
	{
		// No node of any type may be pasted onto an account entry.
		throw new IllegalStateException("snh: tried to paste into unhandled type of node: " + this.getClass());
	}

	@Override
	public ReconciliationSumNode getSumParent()
	{
		return getParent().getSumParent();
	}

	@Override
	Object getTag()
	{
		// The tag joins the account's code and name into one string.
		return InstanceDocumentEditorUtil.createAccountStringByConcatenatingNameCodeOrReconciliationID(accountContainer.getAccountCode(), accountContainer.getAccountName());
	}

	@Override
	@NotNull
	Name getDocumentName()
	{
		// Named after the local currency rather than after a document.
		return getLocalCurrency().getCurrencyName();
	}

	@Override
	FormattedNumber getLocalCurrencyValue()
	{
		// Resolves the local currency through the parent's items and the transaction currencies. A
		// missing currency or an amount of zero gives null, so a zero amount leaves the cell empty
		// instead of showing a formatted zero.
		final InstanceDocumentCurrency localCurrency = getItems().getCurrency(accountContainer.getLocalCurrencyUUID(), getDPSectionModel().getTransactionCurrencies());
		if(localCurrency == null || accountContainer.getLocalCurrencyValue() == 0)
			return null;
		return InstanceDocumentEditorUtil.getDisplayValue(getField().getDebitCreditConf(), accountContainer.getLocalCurrencyValue(), localCurrency.getDecimalDigits(), false);
	}

	@Override
	String getTransactionDebitCredit()
	{
		// Debit/credit text only appears for fields using that look and feel and for non-zero
		// amounts.
		if(getField().getDebitCreditConf().isDebitCreditLookAndFeel() && accountContainer.getLocalCurrencyValue() != 0)
			return InstanceDocumentEditorUtil.getDebitCreditValue(accountContainer.getLocalCurrencyValue());
		else
			return null;
	}

	@Override
	LNCellFormat styleCell(final LNCellFormat cellFormat, final boolean isSelected, final int column, final int columnCount, final Function<Integer, ReconciliationCellFormats.ReconciliationColumn> columnProvider, final Function<Object, Boolean> hasActiveChildrenLookup)
	{
		LNCellFormat style = super.styleCell(cellFormat, isSelected, column, columnCount, columnProvider, hasActiveChildrenLookup);
		// Own values get the purple foreground.
		if(ownValue)
			style.setForeground(LookAndFeel.COLOR_BACKGROUND_PURPLE);
		ReconciliationCellFormats.ReconciliationColumn logicalColumn = columnProvider.apply(column);
		if(isEditable() && !logicalColumn.allowsEditing(this))
			return style;
		style.setCellEditor(null);
		return style;
	}

	@Override
	boolean isEditable()
	{
		// Editable only when the base class allows it, the entry is the user's own value and the
		// parent group isn't empty.
		if(!super.isEditable())
			return false;
		if(!ownValue)
			return false;
		if(getParent().isEmptyGroup())
			return false;
		return true;
	}

	@Nullable
	FieldKey createLocalFieldKey()
	{
		// Derived from the parent's multi-dimensional group key; without one there is no local key
		// and the setters write nothing.
		FieldKey groupKey = getMultiDimFieldKey(true);
		if(groupKey == null)
			return null;
		// The concept, account filter and dimension key come from the group key, and this node's
		// position among its parent's children separates entries of the same group, so reordering
		// the children changes which entry each key addresses.
		return InstanceDocumentValueManager.createFieldKey(groupKey.getConceptElementUUID(), groupKey.getAccountChildFilter(), groupKey.getDimensionKey(), getParent().getIndexOfChild(this));
	}

}
