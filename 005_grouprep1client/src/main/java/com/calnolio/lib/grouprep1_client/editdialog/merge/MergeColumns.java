/*
 * Defines the columns of the merge tables. Each column supplies a header label, a cell format and
 * the value shown for a row, and may write an edited value back into the row. Editor models build
 * ordered lists of these columns: concept tables use the concept-specific ones, table merges use
 * TableColumn, and the generic ones serve both. Only the accept column is editable.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNMultiCheckBox;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.Nullable;

final class MergeColumns {

	/**
	 * Three shared formats, each built by cloneFormat from the same non-traversable centred
	 * factory format and then given different border styles in the static block.
	 */
	private static final LNCellFormat plainFormat;
	private static final LNCellFormat valueFormat;
	private static final LNCellFormat ownValueFormat;

	static {
		plainFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
		valueFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
		ownValueFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();

		// Sets side indexes 1 and 3 on the plain format. The value format also clears 2, and the
		// own-value format sets 1 and clears 2 but leaves 3 as cloned.
		plainFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
		plainFormat.setBorderStyle(3, LNCellBorderStyle.NONE);

		valueFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
		valueFormat.setBorderStyle(3, LNCellBorderStyle.NONE);
		valueFormat.setBorderStyle(2, LNCellBorderStyle.NONE);

		ownValueFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
		ownValueFormat.setBorderStyle(2, LNCellBorderStyle.NONE);
	}

	private MergeColumns() {
		throw new AssertionError("Constructor is not meant to be used!");
	}

	abstract static class MergeColumn<T extends MergeRow> {

		abstract UIText getColumnLabel();

		/**
		 * The argument is true for the first row of a group. Most columns return a bordered format
		 * only then and null otherwise.
		 */
		abstract LNCellFormat formatCell(boolean firstOfRowGroup);

		abstract Object extractValue(T row);

		/**
		 * Default for read-only columns: it ignores the value and returns false. Only AcceptColumn
		 * overrides it.
		 */
		boolean applyValue(T row, @Nullable Object value) {
			return false;
		}
	}

	static class IndexColumn<T extends MergeRow> extends MergeColumn<T> {

		@Override
		UIText getColumnLabel() {
			return UIText.GLOBAL("#");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return null;
		}

		@Override
		Integer extractValue(T row) {
			return row.getIndex();
		}
	}

	static class CubeColumn extends MergeColumn<ConceptMergeRow> {

		private final String language;
		private final String fallbackLanguage;

		CubeColumn(String language, String fallbackLanguage) {
			this.language = language;
			this.fallbackLanguage = fallbackLanguage;
		}

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Cube");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? plainFormat : null;
		}

		@Override
		Object extractValue(ConceptMergeRow row) {
			CubeElement cube = row.getCube();
			// A real row without a cube shows "-", while the empty row stays blank with null.
			return (cube != null) ? cube.toString(language, fallbackLanguage) :
					((row instanceof ConceptMergeRow.EmptyConceptMergeRow) ? null : "-");
		}
	}

	static class FieldColumn extends MergeColumn<ConceptMergeRow> {

		private final String language;
		private final String fallbackLanguage;

		FieldColumn(String language, String fallbackLanguage) {
			this.language = language;
			this.fallbackLanguage = fallbackLanguage;
		}

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Feld");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? valueFormat : null;
		}

		@Override
		Object extractValue(ConceptMergeRow row) {
			ConceptElement concept = row.getConcept();
			return (concept != null) ? concept.toString(language, fallbackLanguage) : null;
		}
	}

	static final class DimensionColumn extends MergeColumn<ConceptMergeRow> {

		private final DimensionElement dimension;
		private final String language;
		private final String fallbackLanguage;

		DimensionColumn(DimensionElement dimension, String language, String fallbackLanguage) {
			this.dimension = dimension;
			this.language = language;
			this.fallbackLanguage = fallbackLanguage;
		}

		@Override
		UIText getColumnLabel() {
			// The header is the dimension's own localized name, wrapped with UIText.GLOBAL rather
			// than a German text like the fixed headers.
			return UIText.GLOBAL(dimension.toString(language, fallbackLanguage));
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? valueFormat : null;
		}

		@Override
		Object extractValue(ConceptMergeRow row) {
			// Looks up the element the row mapped to this dimension when it was built. For
			// example, a row whose ids cover none of this dimension's elements shows "-".
			DimensionElementElementInterface element = row.findElement(dimension);
			return (element != null) ? ((AbstractDOMNode) element).toString(language, fallbackLanguage) :
					((row instanceof ConceptMergeRow.EmptyConceptMergeRow) ? null : "-");
		}
	}

	static class InputTypeColumn<T extends MergeRow> extends MergeColumn<T> {

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Eingabetyp");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? valueFormat : null;
		}

		@Override
		Object extractValue(T row) {
			MergeRow.ValueSource source = row.getSource();
			// The empty row has no source, so its cell is null. Otherwise the source label,
			// Manuell or Import, is converted for display.
			return (source == null) ? null : DisplayDataFormatContextManager.toDisplayString(source.getLabel());
		}
	}

	static class NewValueFromColumn<T extends MergeRow> extends MergeColumn<T> {

		/**
		 * Only changes the border. True uses the own-value format, as the table model does, and
		 * false uses the value format, as the concept model does.
		 */
		private final boolean fromOwn;

		NewValueFromColumn(boolean fromOwn) {
			this.fromOwn = fromOwn;
		}

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Neuer Wert von");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? (fromOwn ? ownValueFormat : valueFormat) : null;
		}

		@Override
		Object extractValue(T row) {
			return row.getName();
		}
	}

	static class NewValueColumn extends MergeColumn<ConceptMergeRow> {

		private final String language;
		private final String fallbackLanguage;

		NewValueColumn(String language, String fallbackLanguage) {
			this.language = language;
			this.fallbackLanguage = fallbackLanguage;
		}

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Neuer Wert");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? valueFormat : null;
		}

		@Override
		Object extractValue(ConceptMergeRow row) {
			Object newValue = row.getNewValue();
			String newText = row.getNewText();
			// When text is present, the raw value and the text are joined with a space without
			// localization. For example, value 100 and text "kg" give "100 kg".
			if (newText != null) {
				return newValue + " " + newText;
			}
			// Without text, DOM nodes are shown by their localized toString and anything else is
			// returned unchanged.
			return newValue instanceof AbstractDOMNode ? ((AbstractDOMNode) newValue).toString(language, fallbackLanguage) : newValue;
		}
	}

	static class OwnValueColumn extends MergeColumn<ConceptMergeRow> {

		private final String language;
		private final String fallbackLanguage;

		OwnValueColumn(String language, String fallbackLanguage) {
			this.language = language;
			this.fallbackLanguage = fallbackLanguage;
		}

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Eigener Wert");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? ownValueFormat : null;
		}

		@Override
		Object extractValue(ConceptMergeRow row) {
			Object ownValue = row.getOwnValue();
			String ownText = row.getOwnText();
			if (ownText != null) {
				return ownValue + " " + ownText;
			}
			// Unlike the new-value column, DOM nodes here are shown by getElementName in the given
			// languages.
			return ownValue instanceof AbstractDOMNode?
					((AbstractDOMNode) ownValue).getElementName(language, fallbackLanguage) : ownValue;
		}
	}

	static class AcceptColumn<T extends MergeRow> extends MergeColumn<T> {

		@Override
		public UIText getColumnLabel() {
			return UIText.DE("Neuen Wert akzeptieren");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			// Builds a fresh format and checkbox editor on every call, so the renderer and editor
			// are never set on the shared static formats. The checkbox is given NOT_SELECTED along
			// with the choice values.
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
			LNMultiCheckBox valueRenderer = new LNMultiCheckBox(MergeDataCheckboxRenderer.getChoiceValues(),
					MergeRow.MergeDecision.NOT_SELECTED,
					MergeDataCheckboxRenderer.getInstance());
			format.setCellRenderer(valueRenderer.getCellRenderer());
			format.setCellEditor(valueRenderer);
			if (firstOfRowGroup) {
				format.setBorderStyle(1, LNCellBorderStyle.BLACK);
			}
			return format;
		}

		@Override
		Object extractValue(T row) {
			return row.getDecision();
		}

		@Override
		boolean applyValue(T row, @Nullable Object value) {
			// Casts the edited value to a decision, so a value of another type throws
			// ClassCastException. It returns true where the default returns false.
			row.setDecision((MergeRow.MergeDecision) value);
			return true;
		}
	}

	static class TableColumn extends MergeColumn<TableMergeRow> {

		@Override
		UIText getColumnLabel() {
			return UIText.DE("Tabelle");
		}

		@Override
		LNCellFormat formatCell(boolean firstOfRowGroup) {
			return firstOfRowGroup ? plainFormat : null;
		}

		@Override
		Object extractValue(TableMergeRow row) {
			// Shows the TableElement itself rather than a localized string. The empty table row
			// gives null.
			return row.getTable();
		}
	}
}
