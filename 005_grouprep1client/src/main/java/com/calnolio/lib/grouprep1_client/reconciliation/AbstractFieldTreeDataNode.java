package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.function.Function;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFieldTreeDataNode extends AbstractValueTreeDataNode {

	/** Indicates whether this node is to be treated as an own node ("Bei mir") */
	private final boolean ownValue;


	/**
	 * Default Constructor.
	 *
	 * @param owner The dp section model
	 * @param context The ui context
	 * @param itemsByDocument The parent node
	 * @param cell The concept element for this node
	 * @param ownValue {@code true} if this node is to be treated as an own node ("Bei mir")
	 */
	AbstractFieldTreeDataNode(ReconciliationItemDPSectionModel owner, UIContext context, ReconciliationNode itemsByDocument, ConceptElement cell, boolean ownValue) {
		// The node name is taken from the cell's toString, and the group flag is always false.
		super(owner, context, itemsByDocument, Name.safeValueOf(cell.toString()), false, cell);
		// createChildren runs inside this constructor, before subclass field initializers.
		// ownValue is assigned first so it is already set there.
		this.ownValue = ownValue;
		setChildren(createChildren());
		setRowFormatID(cell.getRowFormatID());
	}


	public InstanceDocumentValueManager getValueManager() {
		return getDPSectionModel().getValueManager();
	}

	public abstract boolean containsValues();
	public abstract boolean containsValuesToDisplayLine();

	/**
	 * A value of this field as the field shows it, in the decimals of the currency; null without one.
	 */
	@Nullable
	FormattedNumber getFieldDisplayValue(long value, @Nullable InstanceDocumentCurrency currency) {
		return currency == null ? null : InstanceDocumentEditorUtil.getDisplayValue(getField().getDebitCreditConf(), value, currency.getDecimalDigits(), false);
	}

	/**
	 * The debit/credit code of a value of this field, null where the field shows none.
	 */
	@Nullable
	String getFieldDebitCredit(long value) {
		return getField().getDebitCreditConf().isDebitCreditLookAndFeel() ? InstanceDocumentEditorUtil.getDebitCreditValue(value) : null;
	}


	@Override
	LNCellFormat styleCell(LNCellFormat lnCellFormat, boolean selected, int column, int columnCount, Function<Integer, ReconciliationCellFormats.ReconciliationColumn> columnSupplier, Function<Object, Boolean> isEvaluating) {
		LNCellFormat result = super.styleCell(lnCellFormat, selected, column, columnCount, columnSupplier, isEvaluating);
		ReconciliationCellFormats.ReconciliationColumn reconciliationColumn = columnSupplier.apply( column);

		// Only own-value nodes in numeric columns get a fallback editor, and only when the column
		// provides none.
		if (reconciliationColumn instanceof ReconciliationCellFormats.NumericCellEditorProvider && ownValue) {
			ReconciliationCellFormats.NumericCellEditorProvider editorProvider = (ReconciliationCellFormats.NumericCellEditorProvider) reconciliationColumn;

			if (editorProvider.getCellEditor(this) == null) {
				// The editor starts at zero, uses the local currency's decimal digits, and has no
				// range limit.
				FormattedNumber fp = new FormattedNumber(0L, getDPSectionModel().getValueManager().getLocalCurrency().getDecimalDigits(), false);
				result.setCellEditor(new FormattedNumberField(fp, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
			}
		}

		// Replaces the formatter for every column, so no symbol is painted for field nodes.
		result.setCellContentFormatter(new NilSymbolFormatter());
		return result;
	}

	@Override
	public ChatOwner getSumParent() {
		return (ChatOwner) getParent();
	}

	@Override
	public final ConceptElement getField() {
		return (ConceptElement) getUserObject("defaultUserObject");
	}

	@Override
	public boolean isEditable() {
		// Editable only with at most one child, as an own value, and while not locked.
		return super.isEditable() && getChildCount() < 2 && ownValue && !isLockedForEdit();
	}

	@Override
	public boolean isOwnValue() {
		return ownValue;
	}

	@Override
	boolean isDropAllowed(TreeDataNode node) {
		// A drop is accepted only onto an own-value node, from another field node with the same
		// field.
		return super.isDropAllowed(node) && node instanceof AbstractFieldTreeDataNode && this.ownValue && Util.equals(getField(), ((AbstractFieldTreeDataNode) node).getField());
	}

	@Override
	boolean isComplete() {
		return !getDPSectionModel().isICDataCompleted() && this.ownValue;
	}


	boolean isLockedForEdit() {
		// Locked either because IC data is completed or because the value manager holds a
		// dialog-edition lock on the field.
		return getDPSectionModel().isICDataCompleted() || getDPSectionModel().getValueManager().isElementLockedFor(getField(), InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
	}

	@Nullable
	String getDisplayName() {
		// Own nodes show the own instance document's name. Other nodes show the partner document's
		// name.
		return DisplayDataFormatContextManager.toDisplayString(this.ownValue ? getDPSectionModel().getInstanceDocument().getNameData() : getItems().getOtherDocument().getNameData());
	}


	@Override
	Object getTag() {
		return getField();
	}

	@Nullable
	@Override
	Object getDetailObject() {
		return getDisplayName();
	}

	/**
	 * A Symbol Formatter for the field value. Does not paint a symbol.
	 */
	private class NilSymbolFormatter extends DefaultLNCellContentFormatter {
		@NotNull
		public Symbol getSymbol(Object o) {
			return Symbol.NIL;
		}
	}

}
