/*
 * The static create methods pick the exporter for a part, and the caller then asks that exporter
 * for getBlocks, which runs the subclass's buildBlocks once and keeps the list. Subclasses make
 * tables and rows with createTable and addRow and fill them through the add*Block helpers. These
 * append cells left to right, so the order of the calls is the column order. Every value takes two
 * cells, the value and a debit/credit cell that may stay empty, so value columns line up across
 * rows. The helpers make non-header cells, which is how PdfTableSplitter tells body rows from
 * header rows.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.AbstractTaxonomyDashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValueEntryElementContainer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.Nullable;

/**
 * Common base of the exporters that turn one part of a report unit into PDF blocks: a dashboard
 * component (concept, cube or table) or the IC reconciliation. A subclass builds its blocks in
 * buildBlocks from the values of the value manager; getBlocks builds them once. The helpers below
 * make the tables, rows and cells that all exporters share, so that every table has the same
 * borders and every cell the same paragraph format.
 */
abstract class DetailOutlineBaseExporter {

    /**
     * The character styles of the cell texts. The names are those of the PDF style sheet; the two
     * reconciliation styles are registered by ReconciliationStyleSource.
     */
    enum TextStyle {
        NORMAL("c_normal"),
        STRONG("c_strong"),
        ITALIC("c_italic"),
        /** Values the report unit reported itself. */
        IC_RECON_OWN_VALUE("c_ic_reconciliation_own_values"),
        /** Values the partner reported. */
        IC_RECON_OTHER_VALUE("c_ic_reconciliation_other_values");

        /**
         * The name of a character style in the PDF style sheet, given to every TextContent made
         * with this style.
         */
        private final String characterStyle;

        TextStyle(String characterStyle) {
            this.characterStyle = characterStyle;
        }

        String getCharacterStyle() {
            return characterStyle;
        }
    }

    /** The border width of the exported tables. */
    private static final byte TABLE_BORDER = 1;
    /** The paragraph formats of the cells: text left, numbers right. */
    private static final String CELL_PARAGRAPH = "p_cell_paragraph";
    private static final String CELL_PARAGRAPH_RIGHT = "p_h_right";

    /**
     * Shared with subclasses through getValueManager; the FieldKey and TableKey value helpers read
     * from it.
     */
    private final InstanceDocumentValueManager valueManager;
    /** Built on the first call of getBlocks. */
    private List<MediaBlock> blocks;

    DetailOutlineBaseExporter(InstanceDocumentValueManager valueManager) {
        this.valueManager = valueManager;
    }

    // Static factories

    /**
     * The exporter of a dashboard component: a table element as a table, a concept outside a cube
     * with its detail outline, a cube without dimensions as a chapter of its concepts, and any other
     * cube as tables laid out by its column and identifier dimensions.
     *
     * @param instanceDocument      the report unit's own element of the partner dimension, left out
     *                              of the columns and groups
     * @param pageChange            whether the component starts a new page (its page format differs
     *                              from the one before)
     * @param identifierDimensions  the dimensions whose elements get a table each
     * @param columnDimensions      the dimensions shown as columns
     * @param columnCount           the value columns per table before the table is split
     */
    static DetailOutlineBaseExporter create(Taxonomy taxonomy, AbstractTaxonomyDashboardComponentElement component,
                                            DimensionElementElement instanceDocument, InstanceDocumentValueManager valueManager,
                                            boolean exportNullValues, boolean pageChange, PDFPrintProperties printProperties,
                                            List<DimensionElement> identifierDimensions, List<DimensionElement> columnDimensions,
                                            int columnCount, DetailOutlineExportOption detailOutlineOption) {
        // The checks run in this order, and the later branches cast. A component that is neither a
        // table nor a concept must be a CubeElement, or the cast throws ClassCastException.
        if (component instanceof TableElement) {
            return new TableExporter((TableElement) component, valueManager, columnCount, pageChange, printProperties);
        }
        if (component instanceof ConceptElement) {
            return new DetailOutlineExporter(taxonomy, (ConceptElement) component, valueManager, detailOutlineOption, pageChange,
                    printProperties);
        }
        CubeElement cube = (CubeElement) component;
        // A cube without dimensions needs no column or group layout, so the identifier and column
        // dimensions are not passed on.
        if (cube.getDimensionList().isEmpty()) {
            return new DetailOutlineChapterExporter(cube, valueManager, exportNullValues, detailOutlineOption, pageChange, printProperties);
        }
        // Only the grouped export gets the partner element and both dimension lists.
        // exportNullValues reaches only the two cube exporters.
        return new GroupedPdfTableExport(cube, instanceDocument, valueManager, exportNullValues, pageChange, printProperties,
                identifierDimensions, columnDimensions, columnCount, detailOutlineOption);
    }

    /**
     * The exporter of the report unit's IC reconciliation with its partners.
     *
     * @param collection   the book of the report unit; its currencies convert the values
     * @param columnCount  the value columns per table before the table is split
     */
    static DetailOutlineBaseExporter create(Taxonomy taxonomy, InstanceDocumentTreeDataNode instanceDocument, IdentifiableView collection,
                                            int columnCount, InstanceDocumentValueManager valueManager, boolean differencesOnly,
                                            boolean exportNullValues) {
        // The arguments are passed on in this method's order, which differs from the first create.
        return new ReconciliationChapterExporter(taxonomy, instanceDocument, collection, columnCount, valueManager, differencesOnly,
                exportNullValues);
    }

    /** A table with the borders of the export. */
    static TableBlock createTableBlock() {
        // Static, so that PdfTableSplitter builds its split tables with the same border as the
        // originals.
        return new TableBlock(TABLE_BORDER);
    }

    /** A new row at the end of the table. */
    static TableRowBlock createRow(TableBlock table) {
        TableRowBlock row = new TableRowBlock();
        // The row is attached before any cell is added, so cells added later still land in the
        // table.
        table.addTableRow(row);
        return row;
    }

    // Block builders

    /** The blocks of the exported part, built on the first call. */
    final List<MediaBlock> getBlocks() {
        // A null result from buildBlocks is not kept, so the next call builds again.
        if (blocks == null) {
            blocks = buildBlocks();
        }
        return blocks;
    }

    /**
     * Called by getBlocks, and only once as long as it returns a list.
     */
    abstract List<MediaBlock> buildBlocks();

    InstanceDocumentValueManager getValueManager() {
        return valueManager;
    }

    TableBlock createTable() {
        return createTableBlock();
    }

    TableRowBlock addRow(TableBlock table) {
        return createRow(table);
    }

    /** A cell with the name, indented by its level in the tree. */
    void addNameBlock(TableRowBlock row, @Nullable String name, int level, TextStyle style) {
        // A null name becomes an empty one, and indent also removes newlines and tabs. For
        // example, level 1 and "Assets" give four spaces followed by "Assets".
        addBlock(row, PdfTableSplitter.indent(name == null ? "" : name, level), style, false);
    }

    /** A cell with the text, numbers aligned to the right. */
    void addBlock(TableRowBlock row, String text, TextStyle style, boolean alignRight) {
        // false makes a non-header cell; PdfTableSplitter counts a row as a header row only when
        // its first cell is a header.
        TableDataBlock cell = new TableDataBlock(false);
        // The paragraph format sets the alignment, and the character style sets the font of the
        // text.
        cell.addBlock(new ParagraphBlock(alignRight ? CELL_PARAGRAPH_RIGHT : CELL_PARAGRAPH, new TextContent(text, style.getCharacterStyle())));
        row.addTableDataBlock(cell);
    }

    /** A cell with the value as it is displayed; none gives an empty cell. */
    void addObjectBlock(TableRowBlock row, @Nullable Object value, TextStyle style, boolean alignRight) {
        addBlock(row, toDisplayString(value), style, alignRight);
    }

    void addEmptyBlock(TableRowBlock row) {
        addBlock(row, "", TextStyle.NORMAL, false);
    }

    /** The two cells of a field's value: the value as the explorer shows it and its debit/credit code. */
    void addValueEntryBlock(TableRowBlock row, FieldKey key, TextStyle style) {
        // The concept comes from the key through the taxonomy cache and is wrapped with null as
        // the second part; the overload below reads only the concept from it.
        addValueEntryBlock(row, valueManager.read().getDisplayValueForExplorerColumn(key), valueManager.read().getDebitCredit(key),
                new ValueEntryElementContainer(key.getConceptElement(valueManager.getTaxonomyCache()), null), style);
    }

    /** The two cells of a table cell's value: the value and an empty debit/credit cell. */
    void addValueEntryBlock(TableRowBlock row, TableKey key, TextStyle style) {
        // The column's data type sets the alignment: number columns are right-aligned, all others
        // left.
        addBlock(row, toDisplayString(valueManager.getTableValue(key)), style, key.getColumn().getDataType().getGroup() == DataType.DataTypeGroup.NUMBER);
        // Table values carry no debit/credit code, but the empty cell keeps the two-cell layout of
        // field values.
        addEmptyBlock(row);
    }

    /**
     * The two cells of a value: numbers are aligned to the right; the debit/credit code is shown only
     * where the field uses the debit/credit look and feel.
     */
    void addValueEntryBlock(TableRowBlock row, @Nullable String displayValue, @Nullable String debitCredit, ValueEntryElementContainer element,
                            TextStyle style) {
        ConceptElement concept = element.getConceptElement();
        // The concept's data type sets the alignment, not the shape of the text; a null display
        // value gives an empty cell.
        addBlock(row, displayValue == null ? "" : displayValue, style, concept.getDataType().getGroup() == DataType.DataTypeGroup.NUMBER);
        // Both tests must hold, so a code that was read is still not shown for a concept without
        // the debit/credit look and feel.
        if (concept.getDebitCreditConf().isDebitCreditLookAndFeel() && debitCredit != null) {
            addBlock(row, debitCredit, style, false);
        } else {
            // The empty cell keeps every value at two cells.
            addEmptyBlock(row);
        }
    }

    private static String toDisplayString(@Nullable Object value) {
        if (value == null) {
            return "";
        }
        // Data values go through the display formatter; all other values use toString.
        return value instanceof Data ? DisplayDataFormatContextManager.toDisplayString((Data) value) : value.toString();
    }
}
