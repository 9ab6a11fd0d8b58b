/*
 * Supplies the cell formats, labels, values, editability and write-back for the columns of a
 * reconciliation table built from ReconciliationNode rows. A set of shared formats is cloned from
 * factory templates and configured once in the static block. Each column subclass maps a node to a
 * label, a value, a cell type and a format. Formatting runs createCellFormat, then formatCell,
 * then the subclass's selectFormat, then applyBorder, which changes borders only on a copy. The
 * value and debit/credit columns hold another column and read its value to decide whether their
 * own cell may be edited.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement.DetailType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.DoubleNumber;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReconciliationCellFormats {

    /**
     * The class only holds static formats and nested column types; throwing here stops any
     * instance from being created, reflection included.
     */
    private ReconciliationCellFormats() {
        throw new AssertionError("Constructor is not meant to be used!");
    }

    /**
     * Each format is a clone of a factory template, so the static block below configures these
     * copies and leaves the factory's shared templates unchanged.
     */
    private static final LNCellFormat CENTER = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat CENTER_GREY = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat LEFT_BOLD_GREY = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD.cloneFormat();
    private static final LNCellFormat LEFT_BOLD_BLUE = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD.cloneFormat();
    private static final LNCellFormat RIGHT = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
    /**
     * The one FormattedNumberField installed on this format is also what
     * SpannedColumn.getCellEditor hands out, so every spanned value column shares that editor
     * instance.
     */
    private static final LNCellFormat RIGHT_EDITABLE =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
    private static final LNCellFormat RIGHT_GREY = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
    private static final LNCellFormat LEFT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat LEFT_EDITABLE = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat LEFT_GREY = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat CENTER_DEBIT_CREDIT = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat CENTER_DATE = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat CENTER_DATE_EDITABLE = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat CENTER_BORDERED = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat CENTER_GREY_BORDERED = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    static {
        // Only the four formats configured here carry an editor; createCellFormat strips it again,
        // on a copy, whenever the table reports the cell as not editable.
        RIGHT_EDITABLE.setCellEditor(new FormattedNumberField());
        LEFT_EDITABLE.setCellEditor(new StringField());
        CENTER_DATE_EDITABLE.setCellEditor(new DayField());
        // The debit/credit code columns use this restricted string field, and only for selected
        // own-value rows with the debit-credit look (see ValueCheckedColumn.selectFormat).
        CENTER_DEBIT_CREDIT.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());

        // The grey variants pair a grey foreground with the light grey background and mark rows
        // that are not the node's own value; LEFT_BOLD_BLUE changes only the foreground.
        LEFT_BOLD_GREY.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        LEFT_BOLD_GREY.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);
        LEFT_BOLD_BLUE.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
        RIGHT_GREY.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        RIGHT_GREY.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);

        CENTER_GREY.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        CENTER_GREY.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);

        LEFT_GREY.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        LEFT_GREY.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);

        // Border slot 2 is set to black on both bordered formats, which ChatColumn uses for its
        // cells; ChatColumn.adjustFormat sets the same slot on its label.
        CENTER_BORDERED.setBorderStyle(2, LNCellBorderStyle.BLACK);
        CENTER_GREY_BORDERED.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        CENTER_GREY_BORDERED.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);
        CENTER_GREY_BORDERED.setBorderStyle(2, LNCellBorderStyle.BLACK);
    }

    /**
     * Base for one table column: subclasses supply the label, value, write-back, editability and
     * the choice of shared format, while the final methods here decide the format path and strip
     * editors from cells that may not be edited.
     */
    static abstract class ReconciliationColumn {
        @NotNull
        abstract UIName getColumnLabel(DetailType detailType);

        /**
         * NIL means the column has no long label, so getColumnLabelToolTip falls back to
         * getColumnLabel.
         */
        Data getColumnLabelData(DetailType detailType) {
            return Text.NIL;
        }

        /**
         * A label spanning above 1 makes the header cell cover the following columns too;
         * SpannedColumn returns 2 when asked to.
         */
        public int getColumnLabelSpanning() {
            return 1;
        }

        /**
         * Bordered nodes get 0 here, so for them isSpannedEnd holds only when startCol equals
         * endCol; FieldColumn and ChatColumn replace this rule.
         */
        int getColumnSpanning(ReconciliationNode node, int totalColumnCount) {
            return node.isBordered() ? 0 : 1;
        }

        /**
         * The ownValue and debitCredit slots of selectFormat are filled from the node. A node that
         * is not a ValueTreeDataNode counts as both own value and debit-credit.
         */
        final LNCellFormat formatCell(ReconciliationNode node, boolean selected, boolean editable, int startCol, int endCol) {
            // Root rows, and contact rows outside the partner column, get the plain shared CENTER
            // format without applyBorder; the chat column is excluded so those rows still get its
            // bordered format and unread-message symbols.
            if (!(this instanceof ChatColumn) && (node instanceof RootNode
                    || node instanceof ContactReconciliationNode && !(this instanceof PartnerColumn))) {
                return CENTER;
            }

            // For a ValueTreeDataNode both flags come from the node: isOwnValue, and the field's
            // debit-credit configuration for the debit-credit look.
            return selectFormat(node,
                    !(node instanceof ValueTreeDataNode) || ((ValueTreeDataNode) node).isOwnValue(),
                    !(node instanceof ValueTreeDataNode) || ((ValueTreeDataNode) node).getField()
                            .getDebitCreditConf().isDebitCreditLookAndFeel(),
                    selected, editable, startCol, endCol);
        }

        /**
         * Implementations pick one of the shared formats and pass it through applyBorder, which
         * returns a copy, so border changes never reach the shared instance.
         */
        abstract LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol
                , int endCol);

        @Nullable
        abstract Object getValue(ReconciliationNode node);

        /**
         * Returns the result of the node's setter; the read-only columns return false without
         * touching the node.
         */
        abstract boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value);

        abstract boolean isEditable(ReconciliationNode node);

        boolean hasSymbol(ReconciliationNode node) {
            return false;
        }

        boolean isCheckedValue() {
            return false;
        }

        boolean isLocalValueColumn() {
            return false;
        }

        @Nullable
        LNTableCellType getCellType(ReconciliationNode node) {
            return null;
        }

        /**
         * Always returns a copy, even when no border changes, so callers can modify the result;
         * slot 3 is cleared only for the cell that ends its span.
         */
        LNCellFormat applyBorder(LNCellFormat format, ReconciliationNode node, int startCol, int endCol) {
            LNCellFormat copy = format.cloneFormat();
            if (isSpannedEnd(node, startCol, endCol)) {
                copy.setBorderStyle(3, LNCellBorderStyle.NONE);
            }
            return copy;
        }

        LNCellFormat adjustFormat(LNCellFormat format, int startCol, int endCol) {
            return format;
        }

        /**
         * endCol + 1 stands in for the total column count, which matters only for FieldColumn.
         * Example: a plain node spans 1, so start 4 and end 5 gives 1 == 1, true; with a bordered
         * field row and end 9, the count is 10 and the span 8, so start 1 qualifies.
         */
        boolean isSpannedEnd(ReconciliationNode node, int startCol, int endCol) {
            return endCol - startCol == getColumnSpanning(node, endCol + 1);
        }

        /**
         * The node's cell format in this column. A cell the table may not edit loses its editor on
         * a copy, so the shared formats keep theirs.
         */
        final LNCellFormat createCellFormat(ReconciliationNode node, boolean editable, boolean selected, int column, int lastColumn) {
            // The format may be a shared static instance; it is cloned before the editor is
            // removed, because clearing the editor in place would remove it for every other cell.
            LNCellFormat format = formatCell(node, selected, editable, column, lastColumn);
            if (!editable && format.getCellEditor() != null) {
                format = format.cloneFormat();
                format.setCellEditor(null);
            }
            return format;
        }

        /**
         * With no format given, the factory's centred column-label format is used; subclasses
         * adjust only the border via adjustFormat.
         */
        final LNCellFormat createColumnLabelFormat(LNCellFormat format, int column, int lastColumn) {
            return adjustFormat(format != null ? format : LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER, column, lastColumn);
        }

        /**
         * The debit/credit code columns and the chat column keep their width.
         */
        boolean isFixedWidth() {
            return isCheckedValue() || this instanceof ChatColumn;
        }

        /**
         * The long label where the column has one, else its short label.
         */
        Data getColumnLabelToolTip(DetailType detailType) {
            Data labelData = getColumnLabelData(detailType);
            return labelData.isNIL() ? getColumnLabel(detailType) : labelData;
        }

        /**
         * Cells with a symbol react to a single click (contact, chat and links to the editor).
         */
        boolean isSingleClickInteractable(ReconciliationNode node) {
            return hasSymbol(node);
        }

        /**
         * Only the local value can be set so that the difference is eliminated.
         */
        boolean supportsDifferenceElimination() {
            return this instanceof LocalValueColumn;
        }

        /**
         * Account-entry rows use the same editability rule as any other node in this column.
         */
        boolean allowsEditing(ValuePerAccountEntryTreeDataNode node) {
            return isEditable(node);
        }
    }

    /**
     * A column of numbers that gives a value row its number editor; null where it gives none.
     */
    interface NumericCellEditorProvider {
        /**
         * Editable nodes get the shared number editor of RIGHT_EDITABLE; other nodes get null.
         */
        java.awt.Component getCellEditor(ReconciliationNode node);
    }

    /**
     * Left-aligned column showing each row's detail object, whose labels name the Partner, then
     * the transaction currency, Abstimm-ID or group currency, then the reporting unit, depending
     * on the detail type.
     */
    static class PartnerColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            // Only the three detail types handled here are accepted; any other value throws
            // IllegalArgumentException, and getColumnLabelData uses the same cases.
            switch (detailType) {
                case VALUE_PER_TRANSACTION:
                    return UIName.DE("Partner -> TW -> BE");
                case SINGLE_DOCUMENT:
                    return UIName.DE("Partner -> Abstimm- ID -> BE");
                case VALUE_PER_GROUP_CURRENCY:
                    return UIName.DE("Partner -> KW -> BE");
                default:
                    throw new IllegalArgumentException("snh - unknown detail type");
            }
        }

        @Override
        Data getColumnLabelData(DetailType detailType) {
            switch (detailType) {
                case VALUE_PER_TRANSACTION:
                    return UIName.DE("Partner -> Transaktionswährung -> Berichtseinheit");
                case SINGLE_DOCUMENT:
                    return UIName.DE("Partner -> Abstimm- ID -> Berichtseinheit");
                case VALUE_PER_GROUP_CURRENCY:
                    return UIName.DE("Partner -> Konzernwährung -> Berichtseinheit");
                default:
                    throw new IllegalArgumentException("snh - unknown detail type");
            }
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Own values are bold blue; plain value rows that are not field rows are grey without
            // bold; all other rows are bold grey. FieldColumn applies the same choice.
            if (ownValue) {
                format = LEFT_BOLD_BLUE;
            } else {
                if (node instanceof ValueTreeDataNode && !(node instanceof AbstractFieldTreeDataNode)) {
                    format = LEFT_GREY;
                } else {
                    format = LEFT_BOLD_GREY;
                }
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        Object getValue(ReconciliationNode node) {
            return node.getDetailObject();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // Returns true for every node; the formats this column selects carry no editor, so
            // createCellFormat has none to keep.
            return true;
        }

        @Override
        boolean hasSymbol(ReconciliationNode node) {
            // Contact rows show a symbol, which makes their partner cell react to a single click
            // through isSingleClickInteractable.
            return node instanceof ContactReconciliationNode;
        }
    }

    /**
     * Column showing each row's tag; on bordered rows its cell stretches across most of the table.
     */
    static class FieldColumn extends ReconciliationColumn {

        @Override
        @NotNull
        UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("Feld");
        }

        @Override
        public int getColumnSpanning(ReconciliationNode node, int totalColumnCount) {
            // On a bordered row the cell covers all but two columns. Example: with 10 columns it
            // spans 8, leaving 2 for the others; other rows span 1.
            return node.isBordered() ? totalColumnCount - 2 : 1;
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            if (ownValue) {
                format = LEFT_BOLD_BLUE;
            } else {
                if (node instanceof ValueTreeDataNode && !(node instanceof AbstractFieldTreeDataNode)) {
                    format = LEFT_GREY;
                } else {
                    format = LEFT_BOLD_GREY;
                }
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Nullable
        @Override
        Object getValue(ReconciliationNode node) {
            return node.getTag();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }

        @Override
        boolean hasSymbol(ReconciliationNode node) {
            // Every ValueTreeDataNode shows a symbol here and is therefore single-click
            // interactable in this column.
            return node instanceof ValueTreeDataNode;
        }

    }

    /**
     * Centred column with the currency name; its short label is TW for transaction and
     * single-document detail and KW for group-currency detail.
     */
    static class CurrencyTypeColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            // Transaction and single-document detail share the TW label; an unknown detail type
            // throws, as in getColumnLabelData below.
            switch (detailType) {
                case VALUE_PER_TRANSACTION:
                case SINGLE_DOCUMENT:
                    return UIName.DE("TW");
                case VALUE_PER_GROUP_CURRENCY:
                    return UIName.DE("KW");
                default:
                    throw new IllegalArgumentException("snh - unknown detail type");
            }
        }

        @Override
        Data getColumnLabelData(DetailType detailType) {
            switch (detailType) {
                case VALUE_PER_TRANSACTION:
                case SINGLE_DOCUMENT:
                    return UIName.DE("Transaktionswährung");
                case VALUE_PER_GROUP_CURRENCY:
                    return UIName.DE("Konzernwährung");
                default:
                    throw new IllegalArgumentException("snh - unknown detail type");
            }
        }


        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            if (ownValue) {
                format = CENTER;
            } else {
                format = CENTER_GREY;
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        Name getValue(ReconciliationNode node) {
            return node.getCurrencyName();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }

    }

    /**
     * Column showing the transaction currency's name under a fixed TW label, whatever the detail
     * type.
     */
    static class TransactionCurrencyNameColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("TW");
        }

        @Override
        Data getColumnLabelData(DetailType detailType) {
            return UIName.DE("Transaktionswährung");
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Item rows are centred whatever their ownValue flag; the other rows are left-aligned
            // and grey when not their own value.
            if (node instanceof AbstractReconciliationItemNode) {
                format = CENTER;
            } else if (ownValue) {
                format = LEFT;
            } else {
                format = LEFT_GREY;
            }

            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        Name getValue(ReconciliationNode node) {
            InstanceDocumentCurrency transactionCurrency = node.getTransactionCurrency();
            // A missing transaction currency yields Name.NIL instead of null, so callers can test
            // isNIL without a null check; GroupCurrencyValueColumn.isEditable relies on a Name
            // here.
            return transactionCurrency == null ? Name.NIL : transactionCurrency.getCurrencyName();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }
    }

    /**
     * Right-aligned number column that holds another column in wrapped, which subclasses query in
     * isEditable; the header may span two columns.
     */
    static abstract class SpannedColumn extends ReconciliationColumn implements NumericCellEditorProvider {
        ReconciliationColumn wrapped;
        private final boolean spansLabel;

        SpannedColumn(ReconciliationColumn wrapped, boolean spansLabel) {
            this.wrapped = wrapped;
            this.spansLabel = spansLabel;
        }

        @Override
        public int getColumnLabelSpanning() {
            return this.spansLabel ? 2 : 1;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // By default a value cell is editable only once the section model reports its IC data
            // as completed.
            return node.getDPSectionModel().isICDataCompleted();
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Item rows always get plain RIGHT; only a selected own-value row gets RIGHT_EDITABLE,
            // the one format here carrying the number editor.
            if (node instanceof AbstractReconciliationItemNode) {
                format = RIGHT;
            } else if (ownValue) {
                format = selected ? RIGHT_EDITABLE : RIGHT;
            } else {
                format = RIGHT_GREY;
            }
            return applyBorder(format, node, startCol, endCol);
        }

        /**
         * Used by adjustFormat for the header. Example: with spansLabel true, start 3 and end 5
         * give 2 == 2, so the label border is changed; with spansLabel false only a difference of
         * 1 matches.
         */
        boolean isLabelSpan(int startCol, int endCol) {
            return endCol - startCol == getColumnLabelSpanning();
        }

        @Override
        public java.awt.Component getCellEditor(ReconciliationNode node) {
            // Hands out the editor object held by the shared RIGHT_EDITABLE format itself, not a
            // copy.
            return isEditable(node) ? RIGHT_EDITABLE.getCellEditor() : null;
        }
    }

    /**
     * Spanned value column with a caller-given label; rows of group-currency detail are shown
     * without an editor.
     */
    static class TransactionValueColumn extends SpannedColumn {

        private final UIName label;

        TransactionValueColumn(ReconciliationColumn wrapped, UIName label, boolean spansLabel) {
            super(wrapped, spansLabel);
            this.label = label;
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            // Item rows and own group-currency rows get plain RIGHT, never RIGHT_EDITABLE, so
            // these cells never receive the number editor from selectFormat.
            if (node instanceof AbstractReconciliationItemNode || (ownValue && node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY)) {
                return applyBorder(RIGHT, node, startCol, endCol);
            }
            return super.selectFormat(node, ownValue, debitCredit, selected, editable, startCol, endCol);
        }

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return label;
        }

        @Override
        FormattedNumber getValue(ReconciliationNode node) {
            return node.getLocalValue();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // Only transaction-entry holders outside group-currency detail accept a value;
            // everything else returns false. The cast assumes the editor delivers a
            // FormattedNumber or null.
            if (node instanceof ValuePerTransactionEntryHolder) {
                ValuePerTransactionEntryHolder transactionEntryHolder = (ValuePerTransactionEntryHolder) node;
                if (node.getReconciliationDetailType() != DetailType.VALUE_PER_GROUP_CURRENCY) {
                    return transactionEntryHolder.setTransactionCurrencyValue((FormattedNumber) value);
                }
            }
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // Group-currency rows and rows without a value column currency return true regardless of
            // the section state. Only the remaining rows fall back to SpannedColumn's IC-data check.
            return node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY || node.getValueColumnCurrency() == null || super.isEditable(node);
        }

        /**
         * If there is no value column currency, the result is null, so no decimal-digit cell type is
         * set.
         */
        @Override
        LNTableCellType getCellType(ReconciliationNode node) {
            // The decimal digits of the value column currency go into the cell type; a currency
            // with 2 decimal digits passes 2.
            InstanceDocumentCurrency currency = node.getValueColumnCurrency();
            if (currency != null) {
                return DataType.VALUE_IN_LOCAL_CURRENCY.getCellType(currency.getDecimalDigits());
            }
            return null;
        }
    }

    /**
     * Spanned value column for group-currency detail that shows the transaction value and takes
     * its decimal digits from the transaction currency.
     */
    static class GroupCurrencyValueColumn extends SpannedColumn {

        private final UIName label;

        GroupCurrencyValueColumn(ReconciliationColumn wrapped, UIName label, boolean spansLabel) {
            super(wrapped, spansLabel);
            this.label = label;
        }

        @Override
        LNCellFormat adjustFormat(LNCellFormat format, int startCol, int endCol) {
            // Only a header cell covering exactly the label span loses its slot 3 border, on a
            // copy; LocalValueColumn uses the same rule.
            if (isLabelSpan(startCol, endCol)) {
                LNCellFormat copy = format.cloneFormat();
                copy.setBorderStyle(3, LNCellBorderStyle.NONE);
                return copy;
            }
            return format;
        }

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return label;
        }

        @Override
        FormattedNumber getValue(ReconciliationNode node) {
            return node.getTransactionValue();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // This column is meant only for group-currency detail; with assertions enabled any
            // other detail type fails here, so no detail-type check follows.
            assert node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY;
            if (node instanceof ValuePerTransactionEntryHolder) {
                ValuePerTransactionEntryHolder transactionEntryHolder = (ValuePerTransactionEntryHolder) node;
                // The value is cast to FormattedNumber, as in the transaction value column.
                return transactionEntryHolder.setTransactionCurrencyValue((FormattedNumber) value);
            }
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // The wrapped column must return a Name, for example TransactionCurrencyNameColumn's
            // NIL for a missing currency; an empty name makes the cell editable regardless of the
            // IC data state.
            Object transactionCurrencyName = wrapped.getValue(node);
            assert transactionCurrencyName instanceof Name;
            return ((Name) transactionCurrencyName).isNIL() || super.isEditable(node);
        }

        @Override
        LNTableCellType getCellType(ReconciliationNode node) {
            // No transaction currency means no decimal digits to use, so null is returned and no
            // cell type is set.
            InstanceDocumentCurrency currency = node.getTransactionCurrency();
            if (currency == null) {
                return null;
            }

            return DataType.VALUE_IN_LOCAL_CURRENCY.getCellType(currency.getDecimalDigits());
        }
    }

    /**
     * Base of the debit/credit code columns: centred, fixed width through isCheckedValue, and
     * holding the amount column whose value decides whether the code may be edited.
     */
    abstract static class ValueCheckedColumn extends ReconciliationColumn {

        private final ReconciliationColumn wrapped;

        ValueCheckedColumn(ReconciliationColumn wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // The code is editable when the wrapped amount is null or its long value is 0, or once
            // IC data is completed; the cast requires the wrapped column to return a
            // FormattedNumber.
            Object transactionCurrencyValue = wrapped.getValue(node);
            return transactionCurrencyValue == null
                    || ((FormattedNumber) transactionCurrencyValue).longValue() == 0
                    || node.getDPSectionModel().isICDataCompleted();
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Item rows are plainly centred; own-value rows get the restricted debit/credit editor
            // format only when selected and the field uses the debit-credit look; other rows are
            // grey.
            if (node instanceof AbstractReconciliationItemNode) {
                format = CENTER;
            } else {
                if (ownValue) {
                    format = selected && debitCredit ? CENTER_DEBIT_CREDIT : CENTER;
                } else {
                    format = CENTER_GREY;
                }
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        boolean isCheckedValue() {
            return true;
        }
    }

    static class DebitCreditTransactionColumn extends ValueCheckedColumn {

        DebitCreditTransactionColumn(ReconciliationColumn wrapped) {
            super(wrapped);
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            // Own group-currency rows get plain CENTER, so they never receive the debit/credit
            // editor.
            if (ownValue && node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY) {
                return applyBorder(CENTER, node, startCol, endCol);
            }
            return super.selectFormat(node, ownValue, debitCredit, selected, editable, startCol, endCol);
        }

        @NotNull
        @Override
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.NIL;
        }

        @Override
        String getValue(ReconciliationNode node) {
            return node.getTransactionDebitCredit();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            if (node instanceof ValuePerTransactionEntryHolder) {
                final ValuePerTransactionEntryHolder transactionHolder = (ValuePerTransactionEntryHolder) node;
                if (node.getReconciliationDetailType() != DetailType.VALUE_PER_GROUP_CURRENCY) {
                    // Writes happen only for transaction-entry holders outside group-currency
                    // detail; the value must be a String or null.
                    return transactionHolder.setTransactionCurrencyDebitCredit((String) value);
                }
            }
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // Group-currency rows count as editable without the amount or IC check of
            // ValueCheckedColumn.
            return node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY || super.isEditable(node);
        }
    }

    static class LocalDebitCreditColumn extends ValueCheckedColumn {

        LocalDebitCreditColumn(ReconciliationColumn wrapped) {
            super(wrapped);
        }

        @NotNull
        @Override
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.NIL;
        }

        @Override
        String getValue(ReconciliationNode node) {
            return node.getLocalCurrencyDebitCredit();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // The write is accepted only when the field's debit-credit configuration uses the
            // debit-credit look, the same flag formatCell passes to selectFormat as debitCredit;
            // otherwise false.
            if (node.getField().getDebitCreditConf().isDebitCreditLookAndFeel()) {
                return node.setLocalCurrencyDebitCredit((String) value);
            }
            return false;
        }

    }

    static class TransactionDebitCreditColumn extends ValueCheckedColumn {

        TransactionDebitCreditColumn(ReconciliationColumn wrapped) {
            super(wrapped);
        }

        @NotNull
        @Override
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.NIL;
        }

        @Override
        String getValue(ReconciliationNode node) {
            return node.getTransactionGroupDebitCredit();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // Like GroupCurrencyValueColumn.setValue, this expects group-currency detail and fails
            // under enabled assertions otherwise.
            assert node.getReconciliationDetailType() == DetailType.VALUE_PER_GROUP_CURRENCY;
            if (node instanceof ValuePerTransactionEntryHolder) {
                final ValuePerTransactionEntryHolder transactionHolder = (ValuePerTransactionEntryHolder) node;
                // A transaction currency must exist and the field must use the debit-credit look
                // before the code is stored through the transaction-entry holder.
                if (node.getTransactionCurrency() != null && node.getField().getDebitCreditConf().isDebitCreditLookAndFeel()) {
                    return transactionHolder.setTransactionCurrencyDebitCredit((String) value);
                }
            }
            return false;
        }
    }

    /**
     * Centred read-only column under the BW label that shows the node's document name.
     */
    static class ReportCurrencyColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("BW");
        }

        @Override
        Data getColumnLabelData(DetailType detailType) {
            return UIName.DE("Berichtswährung");
        }


        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format = ownValue ? CENTER : CENTER_GREY;
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        Name getValue(ReconciliationNode node) {
            return node.getDocumentName();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }
    }

    /**
     * Spanned column for the value in the report currency; it is the only column that writes
     * through setLocalCurrencyValue and the one that supportsDifferenceElimination accepts.
     */
    static class LocalValueColumn extends SpannedColumn {

        LocalValueColumn(ReconciliationColumn wrapped, boolean spansLabel) {
            super(wrapped, spansLabel);
        }

        @Override
        LNCellFormat adjustFormat(LNCellFormat format, int startCol, int endCol) {
            // Same header rule as GroupCurrencyValueColumn: only a label cell covering exactly the
            // label span loses its slot 3 border, on a copy.
            if (isLabelSpan(startCol, endCol)) {
                LNCellFormat copy = format.cloneFormat();
                copy.setBorderStyle(3, LNCellBorderStyle.NONE);
                return copy;
            }
            return format;
        }

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("Wert in BW");
        }

        @Override
        FormattedNumber getValue(ReconciliationNode node) {
            return node.getLocalCurrencyValue();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // Unlike the transaction columns there is no node-type or detail-type check; any value
            // node receives the FormattedNumber.
            return node.setLocalCurrencyValue((FormattedNumber) value);
        }

        @Override
        boolean isLocalValueColumn() {
            return true;
        }

        @Override
        LNTableCellType getCellType(ReconciliationNode node) {
            // The cell type uses the local currency's decimal digits and exists only for value
            // nodes; other rows return null.
            if (node instanceof AbstractValueTreeDataNode) {
                AbstractValueTreeDataNode dataNode = (AbstractValueTreeDataNode) node;
                return DataType.VALUE_IN_LOCAL_CURRENCY.getCellType(
                        dataNode.getLocalCurrency().getDecimalDigits());
            }
            return null;
        }
    }

    static class ExchangeRateColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("Kurs");
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            // Own values centred, others grey; the rate is shown without any editor.
            LNCellFormat format = ownValue ? CENTER : CENTER_GREY;
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        DoubleNumber getValue(ReconciliationNode node) {
            return node.getRate();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }
    }

    static class DateColumn extends ReconciliationColumn {

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("Datum");
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Non-own rows are grey; among own rows only single-document rows get the date
            // formats, with the DayField editor when selected.
            if (!ownValue) {
                format = CENTER_GREY;
            } else {
                if (node instanceof SingleDocumentReconciliationNode) {
                    format = selected ? CENTER_DATE_EDITABLE : CENTER_DATE;
                } else {
                    format = CENTER;
                }
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        Date getValue(ReconciliationNode node) {
            return node.getDate();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            if (node instanceof SingleDocumentReconciliationNode) {
                // A cleared editor value (null) is stored as Date.NIL, so the date becomes empty
                // instead of failing the cast.
                return ((SingleDocumentReconciliationNode) node).setDate(value == null ? Date.NIL : (Date) value);
            }

            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            // Only single-document rows depend on the IC data state; all other rows report true,
            // though their formats carry no editor.
            return !(node instanceof SingleDocumentReconciliationNode) || node.getDPSectionModel().isICDataCompleted();
        }
    }

    /**
     * Column for the row description under a caller-given label; single-document rows are
     * left-aligned and take text edits, other rows are centred.
     */
    static class ReconciliationTextColumn extends ReconciliationColumn {

        private final UIName label;

        ReconciliationTextColumn(@NotNull UIName label) {
            this.label = label;
        }

        @Override
        @NotNull
        public UIName getColumnLabel(DetailType detailType) {
            return label;
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            LNCellFormat format;
            // Selected own single-document rows get LEFT_EDITABLE with the string editor; own rows
            // of other types are centred.
            if (node instanceof SingleDocumentReconciliationNode) {
                if (ownValue) {
                    format = selected ? LEFT_EDITABLE : LEFT;
                } else {
                    format = LEFT_GREY;
                }
            } else {
                format = ownValue ? CENTER : CENTER_GREY;
            }
            return applyBorder(format, node, startCol, endCol);
        }

        @Override
        LNCellFormat adjustFormat(LNCellFormat format, int startCol, int endCol) {
            // Unlike the spanned columns, the header loses its slot 3 border whatever the span.
            LNCellFormat copy = format.cloneFormat();
            copy.setBorderStyle(3, LNCellBorderStyle.NONE);
            return copy;
        }

        @Override
        String getValue(ReconciliationNode node) {
            return node.getDescription();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            if (node instanceof SingleDocumentReconciliationNode) {
                // Only single-document rows store the text; the value must be a String or null.
                return ((SingleDocumentReconciliationNode) node).setReconciliationText((String) value);
            }
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return !(node instanceof SingleDocumentReconciliationNode) || node.getDPSectionModel().isICDataCompleted();
        }

        @Override
        boolean isSpannedEnd(ReconciliationNode node, int startCol, int endCol) {
            // Always true, so applyBorder clears slot 3 on every cell in this column.
            return true;
        }
    }

    /**
     * Bordered column that shows an unread-message symbol per row and exposes the node's user
     * action as its value.
     */
    static class ChatColumn extends ReconciliationColumn {
        @NotNull
        @Override
        UIName getColumnLabel(DetailType detailType) {
            return UIName.DE("Chat");
        }

        @Override
        LNCellFormat selectFormat(ReconciliationNode node, boolean ownValue, boolean debitCredit, boolean selected, boolean editable, int startCol, int endCol) {
            // Both chosen formats carry the black slot 2 border from the static block.
            LNCellFormat format = ownValue ? CENTER_BORDERED : CENTER_GREY_BORDERED;
            // The formatter is set on the shared bordered format before applyBorder copies it, so
            // the returned copy carries the formatter bound to this node.
            format.setCellContentFormatter(new ChatContentFormatter(node));
            if (isLastVisibleChild(node, editable)) {
                return applyBorder(format, node, startCol, endCol);
            }

            // only the last visible child keeps this border
            LNCellFormat copy = applyBorder(format, node, startCol, endCol);
            // Every cell but the last visible child of a parent also loses its slot 1 border.
            copy.setBorderStyle(1, LNCellBorderStyle.NONE);
            return copy;
        }

        private boolean isLastVisibleChild(ReconciliationNode node, boolean expanded) {
            // selectFormat passes its editable flag as expanded; when it is set and the node has
            // children, the node is not treated as the last visible child.
            if (expanded && node.getChildCount() > 0) {
                return false;
            }

            // We are the last child of our parent
            TreeDataNode parent = node.getParent();
            // The node is last only if it equals the final entry of its parent's child list; a
            // node without a parent compares with null and is never last.
            return node.equals(parent != null ? parent.getChildren().get(parent.getChildCount() - 1) : null);
        }

        @Override
        LNCellFormat adjustFormat(LNCellFormat format, int startCol, int endCol) {
            // The header gets the same black slot 2 border as the cells, on a copy.
            LNCellFormat copy = format.cloneFormat();
            copy.setBorderStyle(2, LNCellBorderStyle.BLACK);
            return copy;
        }

        @Nullable
        @Override
        Object getValue(ReconciliationNode node) {
            // The user action is both the cell value and, when non-null, the reason hasSymbol
            // returns true.
            return node.getUserAction();
        }

        @Override
        boolean setValue(AbstractValueTreeDataNode node, @Nullable Object value) {
            // not editable anyway
            return false;
        }

        @Override
        boolean isEditable(ReconciliationNode node) {
            return true;
        }

        @Override
        boolean isSpannedEnd(ReconciliationNode node, int startCol, int endCol) {
            // Always false, so applyBorder never clears slot 3 for chat cells.
            return false;
        }

        @Override
        int getColumnSpanning(ReconciliationNode node, int totalColumnCount) {
            // Spans 1 even on bordered rows, where the base rule would give 0, so the chat cell
            // keeps its own column.
            return 1;
        }

        @Override
        boolean hasSymbol(ReconciliationNode node) {
            return node.getUserAction() != null;
        }

        /**
         * Chooses the symbol from the row it was created for and ignores the value passed to
         * getSymbol.
         */
        private static final class ChatContentFormatter extends DefaultLNCellContentFormatter {

            private final ReconciliationNode node;

            private ChatContentFormatter(ReconciliationNode node) {
                this.node = node;
            }

            @NotNull
            @Override
            public Symbol getSymbol(Object o) {
                // An item row shows the letter symbol when its items hold unread messages for the
                // row's own chat key container.
                if (node instanceof AbstractReconciliationItemNode) {
                    AbstractReconciliationItemNode n = (AbstractReconciliationItemNode) node;
                    return n.getItems().containsUnreadMessages(n.getChatKeyContainer())
                            ? Symbol.SERIALLETTER_16 : Symbol.NIL;
                } else if (node instanceof ContactReconciliationNode) {
                    // A contact row builds a view key from the section's reconciliation field type
                    // and the instance document's object ID; unread messages give the letter
                    // symbol stacked with the information symbol.
                    ContactReconciliationNode n = (ContactReconciliationNode) node;
                    ReconciliationItemDPSectionModel dpModel = node.getDPSectionModel();
                    return n.getItems().containsUnreadMessages(
                            new ReconciliationChatKeyContainer.ViewKeyContainer(
                                    dpModel.getReconciliationFieldType(),
                                    dpModel.getInstanceDocument().getObjectID()
                            )) ? Symbol.createCascadingSymbol(new Symbol[]{
                            Symbol.SERIALLETTER_16,
                            Symbol.SMALL_INFORMATION_16
                    }) : Symbol.NIL;
                }

                // Rows of any other node type show no symbol.
                return Symbol.NIL;
            }
        }
    }

}
