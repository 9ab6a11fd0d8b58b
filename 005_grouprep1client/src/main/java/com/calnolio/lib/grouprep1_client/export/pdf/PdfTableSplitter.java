/*
 * Splitting works on a column grid. extractCellGrid turns the leading header rows into lists with
 * one SpannedCell per column, so a cell spanning three columns fills three positions. For each
 * slice, appendColumnSliceWithLabels or appendColumnSlice writes that slice's header rows: it
 * drops empty rows, puts the repeated leading columns in front and rebuilds spans through
 * toDataBlocks. copyColumns then copies the body rows by raw cell index, so in a split table the
 * header rows always come before the body rows. Cells are cloned, but their content blocks stay
 * shared with the original table, and the other helpers keep no state.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement.DetailType;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for the detail PDF export. They resolve uuids of dimension elements, indent text,
 * apply negated references to debit/credit codes and quantities, and split tables whose header is
 * too wide into several tables of column slices.
 */
final class PdfTableSplitter {

    /**
     * The total number of columns in the
     * {@link DetailType#VALUE_PER_TRANSACTION}-Table.
     */
    static final int TRANSACTION_COLUMNS = 8;

    /**
     * The total number of columns in the
     * {@link DetailType#SINGLE_DOCUMENT}-Table.
     */
    static final int DOCUMENT_COLUMNS = 10;

    /**
     * The total number of columns in the
     * {@link DetailType#VALUE_PER_GROUP_CURRENCY}-Table.
     */
    static final int GROUP_CURRENCY_COLUMNS = 14;

    /**
     * The span columns of a {@link DetailType#VALUE_PER_TRANSACTION}-Table,
     * which are not counted as data columns.
     */
    private static final int[] transactionSpanColumns = { 4, 7 };

    /**
     * The span columns of a {@link DetailType#SINGLE_DOCUMENT}-Table,
     * which are not counted as data columns.
     */
    private static final int[] documentSpanColumns = { 4, 7 };

    /**
     * The span columns of a {@link DetailType#VALUE_PER_GROUP_CURRENCY}-Table,
     * which are not counted as data columns.
     */
    private static final int[] groupCurrencySpanColumns = { 4, 8, 11 };

    private PdfTableSplitter() {
    }

    /**
     * Takes the given information and resolves UUIDs from it. The resulting
     * UUIDs are ordered in the same way as {@code orderedDimensionElements}.
     * <p>
     * The given uuid collections are applied in turn; every element containing
     * one of the uuids gets that uuid, so later collections override earlier ones.
     * <p>
     * Elements not matched by any uuid get their own uuid.
     *
     * @param orderedDimensionElements the elements to whom the uuids correspond
     * @param dateUuids the uuids resulting from dates.
     * @param refidUuids the uuids resulting from refids.
     * @param valueUuids the uuids resulting from values.
     * @return an array containing all uuids, mapping to the given DimensionElements.
     */
    static UUID[] resolveUuids(List<DimensionElement> orderedDimensionElements,
                               Collection<UUID> dateUuids,
                               Collection<UUID> refidUuids,
                               Collection<UUID> valueUuids) {

        UUID[] uuids = new UUID[orderedDimensionElements.size()];
        // Shared by all three passes, so an element matched in any collection is kept out of the
        // fallback below.
        Set<DimensionElement> dimensionElementsWithValues = new HashSet<>();

        // The order matters because a later call overwrites an earlier one. For the same element,
        // value uuids beat refid uuids, which beat date uuids.
        assignUuids(orderedDimensionElements, uuids, dateUuids, dimensionElementsWithValues);
        assignUuids(orderedDimensionElements, uuids, refidUuids, dimensionElementsWithValues);
        assignUuids(orderedDimensionElements, uuids, valueUuids, dimensionElementsWithValues);

        // elements without a match keep their own uuid:
        for (int i = 0; i < orderedDimensionElements.size(); i++) {
            // Elements matched by no uuid fall back to their own, so every position of the array
            // is set.
            if (!dimensionElementsWithValues.contains(orderedDimensionElements.get(i))) {
                uuids[i] = orderedDimensionElements.get(i).getUUID();
            }
        }


        return uuids;
    }

    /**
     * Removes all newlines and tab characters from the given text and
     * indents it by four spaces per indent level.
     *
     * @param text        the given value.
     * @param indentLevel the current indent level.
     * @return the indented text.
     */
    static String indent(String text, int indentLevel) {
        // stands in for '%' while the text is part of the format pattern
        final String placeholder = "_F2D3_";
        // '%' is masked because the text is appended to the format pattern below, where
        // String.format would read a literal '%' as a conversion.
        String result = text.replace("\n", "")
                            .replace("\t", "")
                            .replace("%", placeholder);
        // Without indentation no format call is needed, and the mask is simply turned back into
        // '%'.
        if (indentLevel == 0) {
            return result.replace(placeholder, "%");
        }

        // The pattern pads the single-space argument to the indent width. For example, level 2
        // gives "%8s", so eight spaces come before the text. The mask is turned back into '%'
        // afterwards.
        return String.format("%" + (indentLevel * 4) + "s" + result, " ").replace(placeholder, "%");
    }

    /**
     * Finds the node corresponding to the given uuid, contained in a list of possible nodes.
     *
     * @param dimensionElements the list of possible nodes, assumed parents of the target uuid.
     * @param uuid              the uuid whom we need to choose the correct element for.
     * @return the correct {@link AbstractDOMNode}.
     */
    static AbstractDOMNode findNodeByUuid(List<DimensionElement> dimensionElements, UUID uuid) {

        // Breadth-first: the given elements are checked first, then their descendants level by
        // level, and the first match in that order is returned.
        Deque<AbstractDOMNode> deque = new ArrayDeque<>();
        // The listed elements are queued in list order, so among them an earlier element is
        // checked first.
        deque.addAll(dimensionElements);

        while (!deque.isEmpty()) {
            AbstractDOMNode elem = deque.remove();
            if (elem.getUUID().equals(uuid)) {
                return elem;
            }
            // Children are queued behind every node already waiting, which gives the
            // level-by-level order.
            deque.addAll(elem.getChildren());
        }

        // Having no match is treated as an inconsistent tree and ends with an exception rather
        // than null.
        throw new IllegalStateException("snh! Could not find Element for '" + uuid.encode() + "'");
    }

    /**
     * Finds and returns the first {@link DimensionElement} found in the
     * given node's ancestry.
     *
     * @param child the node whose DimensionElement ancestor we are looking for.
     * @return the first DimensionElement, found in {@code child}'s ancestry.
     */
    static DimensionElement findDimensionAncestor(AbstractDOMNode child) {
        // The search starts at the node itself, so a DimensionElement passed in is returned as it
        // is. Returns null when neither the node nor any ancestor is one.
        AbstractDOMNode ancestor = child;
        while (ancestor != null) {
            if (ancestor instanceof DimensionElement) {
                return (DimensionElement) ancestor;
            }
            ancestor = ancestor.getParent();
        }

        return null;
    }

    /**
     * Takes the given debit credit code and swaps it if the given
     * {@link ConceptElement} is a {@link FieldType#REFERENCE} and
     * the reference value is marked as negated.
     *
     * @param debitCreditCode      the given code which might be negated.
     * @param referencedConceptElement the concept element holding the reference.
     * @return the same or opposite debitCreditCode.
     */
    static String swapDebitCredit(String debitCreditCode, ConceptElement referencedConceptElement) {
        // Both tests must hold. The codes come from UILocaleManager, and any code other than its
        // credit code, not only its debit code, becomes the credit code.
        if (referencedConceptElement.getFieldType() == FieldType.REFERENCE &&
            referencedConceptElement.isReferenceValueNegated()) {

            // invert the given credit code:
            return debitCreditCode.equals(UILocaleManager.getUIDebitCreditCode().getCreditCode())
                    ? UILocaleManager.getUIDebitCreditCode().getDebitCode()
                    : UILocaleManager.getUIDebitCreditCode().getCreditCode();
        } else {
            return debitCreditCode;
        }
    }

    /**
     * If the given concept element is of type {@link FieldType#REFERENCE} and the
     * referenced value is marked <em>negated</em>, the quantity is also negated. Otherwise,
     * returns the given quantity.
     *
     * @param quantity             the given quantity to be negated or not
     * @param referencedConceptElement the concept element holding the reference.
     * @return this quantity if not negated, else the negated quantity
     * @throws ArithmeticException if the negation was requested but the value
     *                             is {@link Long#MIN_VALUE}, which cannot be negated
     */
    static FormattedNumber negateIfReference(FormattedNumber quantity, ConceptElement referencedConceptElement) {
        if (referencedConceptElement.getFieldType() == FieldType.REFERENCE &&
            referencedConceptElement.isReferenceValueNegated()) {
            // Only the sign changes; the decimals and the show-zero flag stay. For example, 1250
            // with two decimals becomes -1250 with two decimals.
            return new FormattedNumber(Math.negateExact(quantity.longValue()),
                    quantity.getDecimals(),
                    quantity.isShowZero() /*simply take it over*/);
        } else {
            return quantity;
        }
    }

    /**
     * Builds one list of available elements per dimension, in the order given. Each combination
     * picks one entry from each list, with the last dimension changing fastest.
     */
    static Iterator<List<DimensionElementElement>> combinations(List<DimensionElement> elements) {

        List<List<DimensionElementElement>> lists = new ArrayList<>();
        for (DimensionElement dimensionElement : elements) {
            // Each dimension builds its own list, and one empty list makes the iterator yield
            // nothing.
            lists.add(dimensionElement.createAvailableDimensionElementElementList());
        }

        return new CartesianIterator(lists);
    }

    /**
     * Returns the number of data columns of the given table, based on its
     * first header row.
     *
     * @param block the table to base the count of the data columns on.
     * @return the count of all columns but the first, counted in pairs;
     * 0 if the table has no header row.
     */
    static int countDataColumns(TableBlock block) {
        // For example, an expanded first header row of 9 columns gives (9 - 1) / 2 = 4.
        List<List<SpannedCell>> cellGrid = extractCellGrid(block);

        // don't count the first column, two columns make one data column:
        return cellGrid.size() > 0
               ? (cellGrid.get(0).size() - 1) / 2
               : 0;
    }

    /**
     * Creates the label for the column range starting at {@code startColumn} and
     * covering {@code spanCount} columns, cut off at {@code endColumn}.
     */
    @NotNull
    static UIText columnRangeLabel(int startColumn, int endColumn, int spanCount) {
        // A span of one column always gets the single-column label, whatever endColumn is.
        if (spanCount == 1) {
            return UIText.textDE("Spalte %1:").param("%1", startColumn).build();
        } else {
            // Example: start 5, span 3 and end 6 give last column 7, which is cut to 6. With start
            // 6 the range would shrink to one column, so the single-column label is used instead.
            int lastColumn = startColumn + spanCount - 1;
            // Only a range that runs past endColumn is cut. For example, start 2, span 3 and end
            // 10 give columns 2 to 4 unchanged.
            if (lastColumn > endColumn) {
                if (startColumn == endColumn) {
                    return UIText.textDE("Spalte %1:").param("%1", startColumn).build();
                }
                lastColumn = endColumn;
            }
            return UIText.textDE("Spalte %1 bis %2:")
                         .param("%1", startColumn)
                         .param("%2", lastColumn)
                         .build();
        }
    }

    /**
     * Splits up the given table into a list of tables with a maximum of
     * {@code columnChunkLimit} data columns each.
     * <p>
     * Every resulting table repeats the first two columns of the original table.
     *
     * @param originalTable     the original table to be broken down.
     * @param detailType        the {@link DetailType} of this table.
     * @param columnChunkLimit the maximum amount of data columns
     *                          that are exported to one table.
     * @return a Collection of tables exported from the original table.
     * A single table is returned when either only one table is needed
     * or the given limit is {@code <2}.
     */
    static List<TableBlock> splitByDetailType(TableBlock originalTable,
                                              DetailType detailType,
                                              int columnChunkLimit) {

        // With a limit of 0 or 1 the original table object itself is returned, unsplit.
        if (columnChunkLimit < 2) {
            return Collections.singletonList(originalTable);
        }

        List<TableBlock> result = new ArrayList<>();
        // The count comes from the detail type, not from the table. The table's own width only
        // cuts the slices later.
        int dataColumnCount = columnCountFor(detailType);
        // Rounds up. For example, VALUE_PER_GROUP_CURRENCY has 14 - 3 = 11 data columns, so a
        // limit of 4 needs 2 + 1 = 3 tables.
        int totalRequiredTables = dataColumnCount / columnChunkLimit
                                  + (dataColumnCount % columnChunkLimit != 0 ? 1 : 0);

        // For example, VALUE_PER_TRANSACTION has 6 data columns, so any limit of 6 or more needs
        // one table and the original is returned.
        if (totalRequiredTables == 1) {
            return Collections.singletonList(originalTable);
        }

        // normalize the table header, so that all TableDataBlocks appear only once
        // (so multiple DataBlocks that have a colspan > 1 should be split into
        // versions of itself with colspan == 1)
        List<List<SpannedCell>> cellGrid = extractCellGrid(originalTable);
        // Columns 0 and 1 are repeated in front of every table but the first, which already starts
        // at column 0.
        List<SpannedCell> conversionRateColumn = columnOf(0, cellGrid);
        // Column 1 is repeated next to column 0 in the later slices.
        List<SpannedCell> exchangeRateColumn = columnOf(1, cellGrid);

        int currentColumnIndex = 0;
        // Traced for VALUE_PER_GROUP_CURRENCY with limit 4 and a 14-column header. Table 1 takes
        // columns 0 to 4, widened by span column 4; table 2 takes 5 to 9, widened by span column
        // 8; table 3 takes 10 to 14, widened by span column 11 and cut to 13 by the header width.
        // Tables 2 and 3 also start with columns 0 and 1.
        for (int i = 0; i < totalRequiredTables; i++) {

            // The split tables get the same border as every other exported table.
            TableBlock exportTable = DetailOutlineBaseExporter.createTableBlock();
            result.add(exportTable);
            // increase the column range to be copied by the amount of span columns
            // that belong to the current original column range

            int extraSpanColumnCount = extraSpanColumns(detailType, currentColumnIndex, columnChunkLimit);
            // Header rows have to be appended before body rows, because both calls add rows to the
            // end of the new table.
            appendColumnSliceWithLabels(exportTable,
                    conversionRateColumn,
                    exchangeRateColumn,
                    cellGrid,
                    currentColumnIndex,
                    extraSpanColumnCount);
            // Body rows are cut at the width of the first header row, the same limit the header
            // slice uses.
            copyColumns(originalTable,
                    exportTable,
                    cellGrid.get(0).size(),
                    new int[] { 0, 1 },
                    currentColumnIndex,
                    extraSpanColumnCount);

            // The next table starts right after the widened range, so no column is copied twice.
            currentColumnIndex += extraSpanColumnCount;
        }

        return result;
    }

    /**
     * Splits up the given table into a list of tables with a maximum of
     * {@code columnChunkLimit * 2} columns each, besides the repeated label column.
     * Does not use {@link DetailType}s.
     *
     * @param originalTable     the original table to be broken down.
     * @param columnChunkLimit the maximum amount of data columns
     *                          that are exported to one table.
     * @return a Collection of tables exported from the original table.
     * A single table is returned when either only one table is needed
     * or the given limit is {@code <1}.
     */
    static List<TableBlock> splitByColumns(TableBlock originalTable, int columnChunkLimit) {

        // A limit of 0 or less returns the original table object.
        if (columnChunkLimit < 1) {
            return Collections.singletonList(originalTable);
        }

        // Each data value takes two columns, so the limit counts pairs; a limit of 3 allows 6
        // columns per table.
        final int maxDataColumnsPerTable = columnChunkLimit * 2;

        List<TableBlock> result = new ArrayList<>();
        List<List<SpannedCell>> cellGrid = extractCellGrid(originalTable);
        // Column 0 of every header row, put in front of each table's header rows.
        List<SpannedCell> labelColumn = columnOf(0, cellGrid);

        // includes the label column
        final int dataColumnCount = cellGrid.size() > 0
                                    ? cellGrid.get(0).size()
                                    : 0;
        // Counts columns without the label column and rounds up. For example, limit 3 gives 6
        // columns per table, so a 14-column header needs 13 / 6 + 1 = 3 tables, starting at
        // columns 1, 7 and 13. With no header rows the count is 0, the formula gives one table,
        // and the original is returned.
        final int totalRequiredTables = (dataColumnCount - 1) / maxDataColumnsPerTable
                                        + ((dataColumnCount - 1) % maxDataColumnsPerTable != 0 ? 1 : 0);

        if (totalRequiredTables == 1) {
            return Collections.singletonList(originalTable);
        }

        // start on the column right of the label column
        int currentColumnIndex = 1;
        // Slices start at column 1 or later, so the label column is put in front of every table,
        // the first one included.
        for (int tableIndex = 0; tableIndex < totalRequiredTables; tableIndex++) {

            TableBlock exportTable = DetailOutlineBaseExporter.createTableBlock();
            result.add(exportTable);

            // The start is always at least 1, so the label cell goes in front of every table, and
            // no second column is repeated.
            appendColumnSlice(exportTable,
                    labelColumn,
                    cellGrid,
                    currentColumnIndex,
                    maxDataColumnsPerTable);
            // Body rows repeat only column 0, matching the header rows.
            copyColumns(originalTable,
                    exportTable,
                    cellGrid.get(0).size(),
                    new int[] { 0 },
                    currentColumnIndex,
                    maxDataColumnsPerTable);
            // Slices never overlap. In the 14-column example the third slice, 13 to 18, is cut to
            // column 13 alone.
            currentColumnIndex += maxDataColumnsPerTable;
        }

        return result;
    }

    /**
     * @param detailType the type of report whose column count is to be returned.
     * @return the number of columns in this report-type, which are regarded as data columns.
     */
    static int columnCountFor(DetailType detailType) {
        // Data columns are the total minus the span columns: 8 - 2 = 6, 10 - 2 = 8, 14 - 3 = 11.
        switch (detailType) {
            case VALUE_PER_TRANSACTION:
                return TRANSACTION_COLUMNS - transactionSpanColumns.length;
            case SINGLE_DOCUMENT:
                return DOCUMENT_COLUMNS - documentSpanColumns.length;
            case VALUE_PER_GROUP_CURRENCY:
                return GROUP_CURRENCY_COLUMNS - groupCurrencySpanColumns.length;
            // Detail types without a column layout here are rejected, as in extraSpanColumns.
            default:
                throw new IllegalArgumentException("unknown detailType '" + detailType.name() + "'");
        }
    }

    /**
     * Every element whose subtree, itself included, contains the uuid receives it, so one uuid may
     * fill several positions. When several uuids of one collection match the same element, the
     * last one in iteration order wins.
     */
    private static void assignUuids(List<DimensionElement> orderedDimensionElements,
                                    UUID[] uuids,
                                    Collection<UUID> nodeUuids,
                                    Set<DimensionElement> dimensionElementsAlreadyAssigned) {

        // Every uuid is tested against the whole subtree of every element, so the cost grows with
        // uuids times elements times subtree size.
        for (UUID uuid : nodeUuids) {
            for (int i = 0; i < orderedDimensionElements.size(); i++) {
                if (containsUuid(orderedDimensionElements.get(i), uuid)) {
                    // assign that value to the current tier, replacing an earlier one
                    dimensionElementsAlreadyAssigned.add(orderedDimensionElements.get(i));
                    uuids[i] = uuid;
                }
            }
        }
    }

    /**
     * Breadth-first search over the element itself and all its descendants.
     */
    private static boolean containsUuid(DimensionElement elem, UUID uuid) {

        Deque<AbstractDOMNode> deque = new ArrayDeque<>();
        // The element itself is queued first, so its own uuid counts as contained.
        deque.add(elem);

        while (!deque.isEmpty()) {
            AbstractDOMNode node = deque.remove();
            if (node.getUUID().equals(uuid)) {
                return true;
            }
            deque.addAll(node.getChildren());
        }

        return false;
    }

    /**
     * Collects the leading header rows of the given table, each as a list of
     * {@link SpannedCell}s with one entry per covered column.
     *
     * @param table the table to take the structure from.
     * @return one list of cells per header row.
     */
    private static List<List<SpannedCell>> extractCellGrid(TableBlock table) {

        List<List<SpannedCell>> result = new ArrayList<>();
        MediaBlock[] children = table.getBlockChildren();
        boolean anotherHeaderRow = true;
        // Rows are read in table order, and the loop also stops when the table runs out of rows.
        int currentRow = 0;

        // Only leading header rows are collected. Scanning stops at the first row whose first cell
        // is not a header cell, and header rows after that are ignored.
        while (anotherHeaderRow && children.length > currentRow) {
            // Every child of the table is expected to be a TableRowBlock.
            TableRowBlock rowBlock = (TableRowBlock) children[currentRow++];
            // The first non-header row ends the loop and is not added.
            anotherHeaderRow = isHeaderRow(rowBlock);
            if (anotherHeaderRow) {
                result.add(toSpannedCells(rowBlock));
            }
        }

        return result;
    }

    private static boolean isHeaderRow(TableRowBlock tableRow) {
        // Only the first cell decides; the header flags of the other cells are not checked.
        return ((TableDataBlock) tableRow.getBlockChildren()[0]).isHeader();
    }

    /**
     * Expands each header cell into one entry per column it covers, so list positions match real
     * column indexes. All entries of a cell share one clone whose span is set to 1. Each entry
     * carries the columns still remaining in its span, e.g. a span of 3 yields 3, 2, 1. A value of
     * 1 therefore marks either a single cell or the last column of a span.
     */
    private static List<SpannedCell> toSpannedCells(TableRowBlock headerRow) {

        List<SpannedCell> result = new ArrayList<>();
        for (MediaBlock originalCell : headerRow.getBlockChildren()) {
            // One clone per original cell, holding the original's content blocks as shared
            // objects.
            TableDataBlock clone = cloneCell((TableDataBlock) originalCell);

            // The clone copies the original span, so this is the width of the original cell.
            int spanCount = clone.getHorizontalSpan();
            // Reset before the entries are made, so every expanded entry points at a one-column
            // cell; toDataBlocks sets spans again where a slice needs them.
            clone.setHorizontalSpan(1);

            for (int i = 0; i < spanCount; i++) {
                // each covered column keeps the remaining span count:
                result.add(new SpannedCell(clone, spanCount - i));
            }
        }

        return result;
    }

    /**
     * Copies all rows that are not header rows, wherever they sit in the table. Body cells are
     * picked by raw child index, so each body row is expected to hold one cell per column of the
     * expanded header. The end is cut at that header width.
     */
    private static void copyColumns(TableBlock originalTable,
                                    TableBlock targetTable,
                                    int originalTableColumnCount,
                                    int[] repeatLeadingColumns,
                                    int startingColumnIndex,
                                    int columnCount) {
        // The end is exclusive. For example, start 10 and count 5 give end 15, which is cut to 14
        // for a 14-column header, so cells 10 to 13 are copied.
        int endColumnIndex = startingColumnIndex + columnCount;
        endColumnIndex = endColumnIndex <= originalTableColumnCount
                         ? endColumnIndex
                         : originalTableColumnCount;

        // copy columns from the original table:
        for (MediaBlock row : originalTable.getBlockChildren()) {
            TableRowBlock originalRow = (TableRowBlock) row;
            // header rows are added separately by appendColumnSliceWithLabels()
            if (isHeaderRow(originalRow)) {
                // Header rows are skipped wherever they sit in the table.
                continue;
            }

            TableRowBlock tableRow = new TableRowBlock();
            // Added before its cells, like every row of the split table.
            targetTable.addTableRow(tableRow);

            // The first slice already starts with the leading columns, so they are repeated only
            // for later slices.
            if (startingColumnIndex > 0) {
                // repeat the leading columns:
                for (int repeatColumnIndex : repeatLeadingColumns) {
                    // The leading columns come first, in the order of repeatLeadingColumns, and
                    // the slice's cells follow them.
                    tableRow.addTableDataBlock(
                            cloneCell((TableDataBlock) originalRow.getBlockChildren()[repeatColumnIndex])
                    );
                }
            }

            // A slice starting at 0 copies the leading columns as part of the slice itself.
            for (int cellIndex = startingColumnIndex; cellIndex < endColumnIndex; cellIndex++) {
                tableRow.addTableDataBlock(
                        cloneCell((TableDataBlock) originalRow.getBlockChildren()[cellIndex])
                );
            }
        }
    }

    private static void appendColumnSlice(TableBlock targetTable,
                                          List<SpannedCell> labelColumn,
                                          List<List<SpannedCell>> originalCellGrid,
                                          int startingColumnIndex,
                                          int maxColumnsPerTable) {

        // Without a second column only the label column is repeated.
        appendColumnSliceWithLabels(targetTable,
                labelColumn,
                null,
                originalCellGrid,
                startingColumnIndex,
                maxColumnsPerTable);
    }

    /**
     * Appends the header rows of one column slice, cut at the width of the first header row. A row
     * is dropped when none of its cells in the slice holds text. The repeated cells are taken by
     * original row index, so they stay aligned with their row even when earlier rows were dropped.
     * The keys of rowMap run from 0 without gaps in the order rows were kept.
     */
    private static void appendColumnSliceWithLabels(TableBlock targetTable,
                                                    List<SpannedCell> firstColumn,
                                                    @Nullable List<SpannedCell> optionalSecondColumn,
                                                    List<List<SpannedCell>> originalCellGrid,
                                                    int startingColumnIndex,
                                                    int maxColumnsPerTable) {

        Map<Integer, List<SpannedCell>> rowMap = new HashMap<>();
        int currentRowIndex = 0;
        int endingColumnIndex = startingColumnIndex + maxColumnsPerTable;
        // The slice is cut at the first header row's width, and every header row is expected to
        // expand to at least that width.
        if (endingColumnIndex >= originalCellGrid.get(0).size()) {
            endingColumnIndex = originalCellGrid.get(0).size();
        }

        // collect the header rows, restricted to the column range, that contain any text
        for (int originalRowIndex = 0; originalRowIndex < originalCellGrid.size(); originalRowIndex++) {
            List<SpannedCell> columnRowSubset = new ArrayList<>();

            // create a subset of the original columns, starting at startingColumnIndex
            for (int columnIndex = startingColumnIndex; columnIndex < endingColumnIndex; columnIndex++) {
                columnRowSubset.add(originalCellGrid.get(originalRowIndex).get(columnIndex));
            }

            // when this row contains any header text at all, add the label column and possibly unit column cell:
            if (!hasNonEmptyText(columnRowSubset)) {
                // ignore totally empty rows
            } else {
                // The text test above runs before any repeated cell is added, so label text alone
                // does not keep a row. A slice at column 0 already holds the leading columns, so
                // nothing is put in front of it.
                if (startingColumnIndex > 0) {
                    // repeat the first column
                    columnRowSubset.add(0, firstColumn.get(originalRowIndex));

                    if (optionalSecondColumn != null) {
                        // The second column lands between the first column and the slice.
                        columnRowSubset.add(1, optionalSecondColumn.get(originalRowIndex));
                    }
                }

                // Kept rows get consecutive keys, so the loop below reads them by counting up to
                // currentRowIndex, in their original order.
                rowMap.put(currentRowIndex, columnRowSubset);
                currentRowIndex += 1;
            }
        }

        // populate the existing table with the rows:
        for (int i = 0; i < currentRowIndex; i++) {
            List<SpannedCell> spannedCells = rowMap.get(i);

            TableRowBlock tableRow = new TableRowBlock();
            targetTable.addTableRow(tableRow);
            // Spans are rebuilt here, so a cell cut by the slice border covers only the slice's
            // columns.
            for (MediaBlock cellBlock : toDataBlocks(spannedCells)) {
                tableRow.addTableDataBlock((TableDataBlock) cellBlock);
            }
        }
    }

    /**
     * Rebuilds cells with column spans from a slice of expanded header cells. A run of entries
     * with spanning above 1 collapses into the entry that ends it, and that cell gets the span
     * count seen where the run began. So a span of 4 whose slice starts at its second column (3,
     * 2, 1) becomes one cell with span 3.
     */
    private static List<MediaBlock> toDataBlocks(List<SpannedCell> spannedCells) {
        List<MediaBlock> result = new ArrayList<>();

        boolean isReducing = false;
        // A run is the stretch of entries from one spanning cell. reducedSpanCount holds the
        // remaining count at its first entry, which is its width inside the slice.
        int reducedSpanCount = 0;
        Iterator<SpannedCell> iterator = spannedCells.iterator();
        while (iterator.hasNext()) {
            SpannedCell cell = iterator.next();
            if (!isReducing) {
                // Outside a run, an entry of 1 is either a single cell or the last column of a
                // span that began before the slice; either way it is kept with span 1.
                if (cell.getSpanning() == 1) {
                    result.add(cloneCell(cell.getBlock()));
                } else {
                    // start reducing the span count beginning on this cell:
                    isReducing = true;
                    reducedSpanCount = cell.getSpanning();
                    if (!iterator.hasNext()) {
                        // the slice ends on the first column of the span, so only that column is kept
                        result.add(cloneCell(cell.getBlock()));
                    }
                }
            } else {
                // Entries inside a run add nothing until the run closes or the slice ends.
                if (cell.getSpanning() != 1) {
                    // this cell belongs to the current reduction

                    if (!iterator.hasNext()) {
                        // if reduction is still going on and this is the last cell, end it now:
                        isReducing = false;
                        TableDataBlock clone = cloneCell(cell.getBlock());
                        // The slice ends inside a span, so only the covered part is kept. A run
                        // that began at remaining 4 and was cut after the entry with remaining 3
                        // gives 1 + 4 - 3 = 2 columns, since the cloned block carries span 1.
                        clone.setHorizontalSpan(clone.getHorizontalSpan() + reducedSpanCount - cell.getSpanning());
                        result.add(clone);
                    }
                } else {
                    // An entry of 1 inside a run is the run's last column within the slice.
                    isReducing = false;
                    TableDataBlock clone = cloneCell(cell.getBlock());
                    // This entry closes the run, so its clone takes the span count recorded when
                    // the run began.
                    clone.setHorizontalSpan(reducedSpanCount);
                    result.add(clone);
                }
            }
        }

        return result;
    }

    /**
     * The new cell keeps the header flag, content blocks and horizontal span; the content blocks
     * are added as they are.
     */
    private static TableDataBlock cloneCell(TableDataBlock original) {
        // The header flag is kept, so a cloned header cell still marks its row as a header row.
        TableDataBlock result = new TableDataBlock(original.isHeader());
        for (MediaBlock contentCell : original.getBlockChildren()) {
            // The content blocks are added as the same objects, so the clone and the original
            // share them.
            result.addBlock(contentCell);
        }
        result.setHorizontalSpan(original.getHorizontalSpan());

        // the row span isn't copied.
        return result;
    }

    /**
     * Returns true as soon as one content child of any cell has text that StringUtil.isEmpty does
     * not treat as empty.
     */
    private static boolean hasNonEmptyText(List<SpannedCell> spannedCells) {
        for (SpannedCell spannedCell : spannedCells) {
            // A cell whose block has no content children counts as empty.
            for (MediaContent contentChild : ((MediaBlock) spannedCell.getBlock()).getContentChildren()) {
                if (!StringUtil.isEmpty(contentChild.getText())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes the cell at the given index from every header row, so the result lines up with the
     * grid's rows. The assert runs only when assertions are enabled.
     */
    private static List<SpannedCell> columnOf(int columnIndex, List<List<SpannedCell>> cellGrid) {

        List<SpannedCell> result = new ArrayList<>(cellGrid.size());
        for (List<SpannedCell> outRow : cellGrid) {
            assert !outRow.isEmpty();
            // Every header row must reach columnIndex, so column 1 needs header rows at least two
            // columns wide.
            result.add(outRow.get(columnIndex));
        }

        return result;
    }

    /**
     * Widens the given column range by one for every span column of the given
     * detail type that lies behind its start and not beyond its (growing) end.
     *
     * @param detailType       determines the type of report we have at hand.
     * @param startOriginalColumn the start of the initially assumed column range.
     * @param columnCount        the number of columns in this range.
     * @return the number of columns in the widened column range.
     */
    private static int extraSpanColumns(DetailType detailType,
                                        int startOriginalColumn,
                                        int columnCount) {

        int rangeColumnCount = columnCount;
        final int[] currentSpanColumns;
        switch (detailType) {
            case VALUE_PER_TRANSACTION:
                currentSpanColumns = transactionSpanColumns;
                break;
            case SINGLE_DOCUMENT:
                currentSpanColumns = documentSpanColumns;
                break;
            case VALUE_PER_GROUP_CURRENCY:
                currentSpanColumns = groupCurrencySpanColumns;
                break;
            default:
                throw new IllegalArgumentException("unknown detailType '" + detailType.name() + "'");
        }

        // increase range for every span column after the start that
        // is not beyond the end of the current range
        for (final int otherStartColumnIndex : currentSpanColumns) {
            // The start column itself never counts, because the test is strict. The end test uses
            // the range as widened so far, and the arrays are in ascending order. So for
            // VALUE_PER_GROUP_CURRENCY with start 0 and 7 columns, column 4 widens the range to 8,
            // the range then reaches column 8 and grows to 9, and column 11 stays outside.
            if (startOriginalColumn < otherStartColumnIndex &&
                startOriginalColumn + rangeColumnCount >= otherStartColumnIndex

            ) {
                rangeColumnCount += 1;
            }
        }

        return rangeColumnCount;
    }

    /**
     * One column's view of a header cell: the shared cell, and how many columns of its span remain
     * from this column on, this one included.
     */
    private static final class SpannedCell {

        /**
         * The shared clone of the header cell, whose own span is 1.
         */
        private final TableDataBlock block;
        /**
         * At least 1; it is 1 for a single cell and for the last column of a span.
         */
        private final int spanning;

        private SpannedCell(TableDataBlock block, int spanning) {
            this.block = block;
            this.spanning = spanning;
        }

        public TableDataBlock getBlock() {
            return block;
        }

        public int getSpanning() {
            return spanning;
        }
    }

    /**
     * Iterates over all combinations of one element from each list,
     * advancing the last list first.
     */
    private static final class CartesianIterator implements Iterator<List<DimensionElementElement>> {

        private final List<List<DimensionElementElement>> lists;
        /**
         * One current position per list; the combination is read from these.
         */
        private final int[] indices;

        private CartesianIterator(List<List<DimensionElementElement>> lists) {
            indices = new int[lists.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = 0;
            }

            // Copies the outer list, so later changes to the caller's list don't affect iteration;
            // the inner lists are shared.
            this.lists = new ArrayList<>();
            this.lists.addAll(lists);
        }

        @Override
        public boolean hasNext() {
            // No lists, or any empty list, yields no combinations at all.
            if (indices.length == 0) {
                return false;
            }
            for (List<DimensionElementElement> list : lists) {
                if (list.isEmpty()) {
                    return false;
                }
            }
            // Iteration ends once advance has pushed the first index past its list, which happens
            // only after every later list has wrapped.
            return indices[0] < lists.get(0).size();
        }

        @Override
        public List<DimensionElementElement> next() {
            // next does not call hasNext. It takes the current combination before advancing, so
            // the first call returns the first element of every list.
            List<DimensionElementElement> ret = currentCombination();
            advance();
            return ret;
        }

        private List<DimensionElementElement> currentCombination() {
            // A new list on each call, so callers may keep or change it.
            List<DimensionElementElement> combi = new ArrayList<>();
            for (int i = 0; i < indices.length; i++) {
                int index = indices[i];
                combi.add(lists.get(i).get(index));
            }
            return combi;
        }

        /**
         * Advances like an odometer, last list first: a list at its end wraps to 0 and carries
         * into the list before it. Only the first index may run past its list, and that is what
         * ends hasNext. For sizes 2 and 3 this yields (0,0), (0,1), (0,2), (1,0), (1,1), (1,2),
         * then leaves the indices at (2,0).
         */
        private void advance() {
            for (int i = indices.length - 1; i >= 0; i--) {
                int index = indices[i];

                if (lists.get(i).size() > index + 1) {
                    indices[i] = indices[i] + 1;
                    break;
                } else if (i == 0) {
                    indices[i] = indices[i] + 1;
                } else {
                    indices[i] = 0;
                }
            }
        }
    }
}
