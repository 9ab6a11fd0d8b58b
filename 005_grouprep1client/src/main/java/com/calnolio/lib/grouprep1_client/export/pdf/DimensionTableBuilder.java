/*
 * Turns taxonomy dimensions and table definitions into header rows for PDF export tables, and
 * writes a two-column master data table at the start of the document. Each static entry point
 * builds a short-lived instance around one TableBlock and calls one writer. For dimension headers,
 * buildTable nests each dimension's elements under every leaf of the dimensions before it. It then
 * assigns each node a row level and emits one TableRowBlock per level, with cell spans that line
 * up with the leaf columns. Each emitted row object is added to the main table and to every split
 * table, and each leaf's UUIDs, one per dimension, are recorded in the returned
 * ExportNodeRegistry.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;

import org.jetbrains.annotations.NotNull;

/**
 * Builds tables for the PDF report.
 * <p>
 * This builder handles:
 * <ul>
 *   <li>The master data section (Stammdaten)</li>
 *   <li>Header rows for table columns</li>
 *   <li>Header rows for reconciliation detail types</li>
 *   <li>Multi-level dimension header rows with spans for nested dimensions</li>
 * </ul>
 */
class DimensionTableBuilder {

    /**
     * Span factor for a single cell; addLabelCell multiplies the cell's own horizontal span by it.
     */
    private static final int DEFAULT_SPAN = 1;

    /**
     * Dimensions in header order; the last one supplies the bottom row. Null when the table-only
     * constructor is used.
     */
    private final List<DimensionElement> dimensions;
    /**
     * Element left out of every dimension's rows. It is compared with equals, and folders are
     * never left out.
     */
    private final DimensionElementElement excludedElement;
    /**
     * Split tables keyed by UUID sets; every header row written here is also added to each of them
     * as the same object.
     */
    private final Map<Set<UUID>, TableBlock> tablesByKey;
    private final TableBlock table;
    /**
     * Filled by registerKeys with one UUID group per non-spacer leaf of the bottom row, and
     * returned from buildTable.
     */
    private final ExportNodeRegistry result = new ExportNodeRegistry();
    /**
     * Own list holding the caller's elements, searched by UUID when leaf keys are registered.
     */
    private final List<DimensionElement> allElements = new ArrayList<>();

    // Static factory methods

    static void initTable(TableBlock table) {
        // Writes only the Element/Wert header; tablesByKey is null on this path, so no split table
        // receives the row.
        DimensionTableBuilder builder = new DimensionTableBuilder(table);
        builder.writeTable();
    }

    static ExportNodeRegistry buildTable(List<DimensionElement> dimensions,
                                         DimensionElementElement excludedElement,
                                         Map<Set<UUID>, TableBlock> tablesByKey,
                                         TableBlock table,
                                         List<DimensionElement> allElements) {
        DimensionTableBuilder builder = new DimensionTableBuilder(
            dimensions, excludedElement, tablesByKey, table, allElements);
        return builder.buildRows();
    }

    static void addColumnRows(TableBlock table, TableElement tableElement) {
        DimensionTableBuilder builder = new DimensionTableBuilder(table);
        builder.writeColumnRows(tableElement);
    }

    static void addDetailRows(TableBlock table, AbstractReconciliationElement.DetailType detailType) {
        DimensionTableBuilder builder = new DimensionTableBuilder(table);
        builder.writeDetailHeader(detailType);
    }

    static void addSummarySection(MediaDocument document,
                                  String reportingUnit,
                                  String dataEntryFolder,
                                  String revisionNumber,
                                  String exportDate,
                                  String reportingCurrency,
                                  String reportingUnitStatus,
                                  String dataEntryStatus,
                                  String exportedBy,
                                  String dataProvider,
                                  boolean nullRows,
                                  boolean hasReconciliationDetails,
                                  boolean differencesOnly) {
        // Creates the Stammdaten chapter and its table; each row below is a label cell followed by
        // a value cell.
        ChapterBlock stammdaten = new ChapterBlock(UIText.DE("Stammdaten"));
        document.addBlock(stammdaten);

        TableBlock summaryTable = new TableBlock((byte) 2);
        stammdaten.addBlock(summaryTable);

        addLabelRow(summaryTable, UIText.DE("Berichtseinheit:"), reportingUnit);
        addLabelRow(summaryTable, UIText.DE("Berichtswährung:"), reportingCurrency);
        addLabelRow(summaryTable, UIText.DE("Status der Berichtseinheit:"), reportingUnitStatus);
        addLabelRow(summaryTable, UIText.DE("Revisionsnummer:"), revisionNumber);
        // A NIL label with an empty value gives a blank separator row between the groups.
        addLabelRow(summaryTable, UIText.NIL, "");
        addLabelRow(summaryTable, UIText.DE("Status der Datenerfassung:"), dataEntryStatus);
        addLabelRow(summaryTable, UIText.DE("Exportiert am (Datum, Uhrzeit):"), exportDate);
        addLabelRow(summaryTable, UIText.DE("Exportiert von:"), exportedBy);
        addLabelRow(summaryTable, UIText.DE("Datenerfassungsmappe:"), dataEntryFolder);
        addLabelRow(summaryTable, UIText.DE("Datenbank:"), dataProvider);
        addLabelRow(summaryTable, UIText.NIL, "");
        // Booleans are shown as localized Ja/Nein display strings.
        addLabelRow(summaryTable,
            UIText.DE("Datenerfassungsmappe: Nullzeilen exportieren"),
            nullRows
                ? DisplayDataFormatContextManager.toDisplayString(UIName.DE("Ja"))
                : DisplayDataFormatContextManager.toDisplayString(UIName.DE("Nein")));

        // The reconciliation option row appears only when the export has reconciliation details;
        // without them the table ends with the null-row setting.
        if (hasReconciliationDetails) {
            addLabelRow(summaryTable,
                UIText.DE("IC-Abstimmung: Nur Differenzen exportieren"),
                differencesOnly
                    ? DisplayDataFormatContextManager.toDisplayString(UIName.DE("Ja"))
                    : DisplayDataFormatContextManager.toDisplayString(UIName.DE("Nein")));
        }
    }

    // Constructors

    private DimensionTableBuilder(List<DimensionElement> dimensions,
                                  DimensionElementElement excludedElement,
                                  Map<Set<UUID>, TableBlock> tablesByKey,
                                  TableBlock table,
                                  List<DimensionElement> allElements) {
        this.dimensions = dimensions;
        this.excludedElement = excludedElement;
        this.tablesByKey = tablesByKey;
        this.table = table;
        // The elements are added to this builder's own list, so later changes to the caller's list
        // do not affect UUID lookups here.
        this.allElements.addAll(allElements);
    }

    /**
     * Table-only constructor for the single-row writers. dimensions and tablesByKey stay null, so
     * buildRows and lastShowsSum cannot run on such an instance; writeHeaderRow checks for the
     * null map.
     */
    private DimensionTableBuilder(TableBlock table) {
        this.table = table;
        this.excludedElement = null;
        this.dimensions = null;
        this.tablesByKey = null;
    }

    // Column row writing

    /** Writes a header row with one labelled cell per table column. */
    private void writeColumnRows(TableElement tableElement) {
        // The leading blank cell sits above the Element column. Each column then takes a label and
        // a blank cell, the same two-cell pattern the dimension leaves use.
        TableRowBlock row = DetailOutlineBaseExporter.createRow(this.table);
        addBlankCell(row, DEFAULT_SPAN);

        List list = tableElement.getTableColumnElementList();
        for (Object obj : list) {
            TableColumnElement column = (TableColumnElement) obj;
            // The column title comes from the column element's toString.
            addLabelCell(row, Text.safeValueOf(column.toString()), DEFAULT_SPAN);
            addBlankCell(row, DEFAULT_SPAN);
        }
    }

    private void writeTable() {
        writeHeaderRow();
    }

    /**
     * Builds the dimension row tree with hierarchy spans.
     * <p>
     * This is the core algorithm: it collects nodes from each dimension,
     * cross-products them (adding children), assigns row spans, and writes
     * the nested row structure into the table.
     */
    private ExportNodeRegistry buildRows() {
        // With no dimensions, only the Element/Wert header is written and no group is added to the
        // registry.
        if (this.dimensions.isEmpty()) {
            writeHeaderRow();
        } else {
            RowBuilder rowBuilder = null;
            Iterator iterator = this.dimensions.iterator();

            while (iterator.hasNext()) {
                DimensionElement dim = (DimensionElement) iterator.next();
                // The last dimension is flagged so that its elements become summary nodes, which
                // later get a spacer sibling.
                RowBuilder dimBuilder = collectTopNodes(dim, !iterator.hasNext());

                if (rowBuilder == null) {
                    rowBuilder = dimBuilder;
                } else {
                    // Cross-join: each leaf of existing rows gets a copy of the new dimension's nodes
                    for (RowNode leaf : rowBuilder.getLeaves()) {
                        // Each leaf needs its own deep copy, because a node has a single parent,
                        // and its depth and row level depend on where it sits; shared nodes would
                        // tie several parents to one subtree.
                        RowBuilder copy = dimBuilder.copy();
                        leaf.addChildren(copy.getNodes());

                        // addChildren does not set parents, so they are linked here. The leaf list
                        // was taken before attaching, so the new nodes are not revisited in this
                        // pass.
                        for (RowNode newChild : copy.getNodes()) {
                            newChild.setParent(leaf);
                        }
                    }
                }

                // Row levels depend on the height of the finished tree, so spans are assigned only
                // after the last dimension is attached.
                if (!iterator.hasNext()) {
                    rowBuilder.assignSpans();
                }
            }

            assert rowBuilder != null;

            // Example with dimension A (a1, a2) and last dimension B (b1, b2): a1 and a2 each get
            // b1, spacer, b2, spacer. Row 0 is a blank cell, then a1 and a2 spanning 4 each. Row 1
            // is Element, then a label and a blank cell for each of b1, b2, b1, b2, filling 8
            // columns.
            for (TableRowBlock rowBlock : rowBuilder.buildRows()) {
                this.table.addTableRow(rowBlock);

                // Also add to split tables
                for (TableBlock splitTable : this.tablesByKey.values()) {
                    // The same TableRowBlock instance is passed to every split table.
                    splitTable.addTableRow(rowBlock);
                }
            }
        }

        return this.result;
    }

    /** Writes the header row for a reconciliation detail type. */
    private void writeDetailHeader(AbstractReconciliationElement.DetailType detailType) {
        // Each case lays out labels for its own column set. A DetailType without a case leaves the
        // row with no cells.
        TableRowBlock row = DetailOutlineBaseExporter.createRow(this.table);

        switch (detailType) {
            case VALUE_PER_TRANSACTION:
                addLabelCell(row, UIText.DE("Partner -> TW -> BE"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Feld"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("TW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in TW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("BW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in BW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                break;

            case SINGLE_DOCUMENT:
                addLabelCell(row, UIText.DE("Partner -> Abstimm- ID -> BE"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Feld"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("TW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in TW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("BW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in BW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Datum"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Text"), DEFAULT_SPAN);
                break;

            case VALUE_PER_GROUP_CURRENCY:
                addLabelCell(row, UIText.DE("Partner -> KW -> BE"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Feld"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("KW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in KW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Kurs"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("BW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in BW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("TW"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Wert in TW"), DEFAULT_SPAN);
                addBlankCell(row, DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Datum"), DEFAULT_SPAN);
                addLabelCell(row, UIText.DE("Text"), DEFAULT_SPAN);
                break;
        }
    }

    // Row tree building

    private RowBuilder collectTopNodes(DimensionElement dim, boolean isLastDimension) {
        RowBuilder builder = new RowBuilder();
        List children = dim.getChildren();

        for (Object obj : children) {
            AbstractDOMNode child = (AbstractDOMNode) obj;

            // Folders become non-summary nodes that carry their own showSum flag, and they are
            // expanded recursively. Plain elements become leaves unless they equal
            // excludedElement, and they are flagged as summary only in the last dimension.
            if (child instanceof DimensionElementFolderElement) {
                // A null parent marks a root of this dimension's forest.
                RowNode folderNode = new RowNode(null,
                    Text.safeValueOf(child.toString()),
                    child.getUUID(),
                    false,
                    false,
                    ((DimensionElementFolderElement) child).isShowSum());
                builder.addNode(folderNode);
                collectChildNodes((DimensionElementFolderElement) child, folderNode, isLastDimension);
            } else if (!child.equals(this.excludedElement)) {
                builder.addNode(new RowNode(null,
                    Text.safeValueOf(child.toString()),
                    child.getUUID(),
                    false,
                    isLastDimension,
                    false));
            }
        }

        return builder;
    }

    private void collectChildNodes(DimensionElementFolderElement folder,
                                   RowNode parent,
                                   boolean isLastDimension) {
        List children = folder.getChildren();

        for (Object obj : children) {
            AbstractDOMNode child = (AbstractDOMNode) obj;

            if (child instanceof DimensionElementFolderElement) {
                // Same rules as for top nodes, but each node gets its parent in the constructor
                // and is also attached through addChild, which raises depths up the ancestor
                // chain.
                RowNode childNode = new RowNode(parent,
                    Text.safeValueOf(child.toString()),
                    child.getUUID(),
                    false,
                    false,
                    ((DimensionElementFolderElement) child).isShowSum());
                parent.addChild(childNode);
                collectChildNodes((DimensionElementFolderElement) child, childNode, isLastDimension);
            } else if (!child.equals(this.excludedElement)) {
                parent.addChild(new RowNode(parent,
                    Text.safeValueOf(child.toString()),
                    child.getUUID(),
                    false,
                    isLastDimension,
                    false));
            }
        }
    }

    private void writeHeaderRow() {
        TableRowBlock row = DetailOutlineBaseExporter.createRow(this.table);

        // Null on the table-only path. The row goes to the split tables before it has cells;
        // because the object is shared, the cells added below still appear there.
        if (this.tablesByKey != null) {
            for (TableBlock splitTable : this.tablesByKey.values()) {
                splitTable.addTableRow(row);
            }
        }

        addLabelCell(row, UIText.DE("Element"), DEFAULT_SPAN);
        addLabelCell(row, UIText.DE("Wert"), DEFAULT_SPAN);
        addBlankCell(row, DEFAULT_SPAN);
    }

    // Cell helpers

    private void addLabelCell(TableRowBlock row, @NotNull TextData text, int span) {
        TableDataBlock cell = new TableDataBlock(true);
        cell.addBlock(new ParagraphBlock("p_cell_paragraph",
            new TextContent(text, DetailOutlineBaseExporter.TextStyle.STRONG.getCharacterStyle())));
        // Multiplies the cell's existing horizontal span by span. A span of 1 keeps it, and a node
        // covering 4 leaves covers 4 columns.
        cell.setHorizontalSpan(cell.getHorizontalSpan() * span);
        row.addTableDataBlock(cell);
    }

    private void addBlankCell(TableRowBlock row, int span) {
        // A blank cell is a label cell with NIL text, so it gets the same paragraph style and span
        // handling.
        addLabelCell(row, Text.NIL, span);
    }

    private boolean lastShowsSum() {
        // False for an empty list; otherwise the last dimension's showSum alone decides whether a
        // Summe column pair is added.
        return !this.dimensions.isEmpty() && this.dimensions.get(this.dimensions.size() - 1).isShowSum();
    }

    private static void addLabelRow(TableBlock table, @NotNull UIText labelText, String value) {
        TableRowBlock row = DetailOutlineBaseExporter.createRow(table);

        // Both cells use the left-aligned paragraph style and bold text; a NIL label is replaced
        // by Text.NIL.
        TableDataBlock labelCell = new TableDataBlock(false);
        labelCell.addBlock(new ParagraphBlock("p_h_left",
            new TextContent(labelText.isNIL() ? Text.NIL : labelText,
                DetailOutlineBaseExporter.TextStyle.STRONG.getCharacterStyle())));
        row.addTableDataBlock(labelCell);

        TableDataBlock valueCell = new TableDataBlock(false);
        valueCell.addBlock(new ParagraphBlock("p_h_left",
            new TextContent(value, DetailOutlineBaseExporter.TextStyle.STRONG.getCharacterStyle())));
        row.addTableDataBlock(valueCell);
    }

    // Inner classes for tree structure

    /**
     * Represents a collection of row nodes for building the dimension row tree.
     */
    private final class RowBuilder {
        /**
         * Roots of the row forest in output order; assignSpans may insert spacers between them.
         * This is an inner class because it uses the outer builder's cell helpers, registry and
         * element list.
         */
        private final List<RowNode> nodes = new ArrayList<>();

        private RowBuilder() {
        }

        /**
         * Deep-copies each root through RowNode.copy, which asserts that the root has no parent.
         */
        private RowBuilder(RowBuilder source) {
            for (Object linkNode : source.getNodes()) {
                RowNode node = (RowNode) linkNode;
                RowNode copy = node.copy();
                this.nodes.add(copy);
            }
        }

        private void addNode(RowNode node) {
            this.nodes.add(node);
        }

        private List<RowNode> getNodes() {
            return this.nodes;
        }

        /**
         * Leaves in depth-first order across the roots; this order defines the leaf column index
         * that leafIndex uses.
         */
        private List<RowNode> getLeaves() {
            ArrayList<RowNode> result = new ArrayList<>();
            for (Object linkNode : this.nodes) {
                ((RowNode) linkNode).collectLeaves(result);
            }
            return result;
        }

        /**
         * Builds HTML table rows from the node tree, distributing nodes
         * across rows according to their depth and row spans.
         */
        private List<TableRowBlock> buildRows() {
            // maxDepth is the height of the tallest root, so there are maxDepth + 1 header rows;
            // leafCount is the total width in leaf columns.
            int maxDepth = maxDepth();
            int leafCount = getLeaves().size();
            List<TableRowBlock> rows = new ArrayList<>(maxDepth);

            // Create all rows, adding a "Element" header cell at the last level
            for (int i = 0; i <= maxDepth; i++) {
                TableRowBlock row = new TableRowBlock();
                // The first cell of every row sits above the leading column; only the bottom row
                // labels it Element.
                if (i == maxDepth) {
                    addLabelCell(row, UIText.DE("Element"), DEFAULT_SPAN);
                } else {
                    addBlankCell(row, DEFAULT_SPAN);
                }
                rows.add(row);
            }

            // Fill rows bottom-up
            for (int level = maxDepth; level >= 0; level--) {
                TableRowBlock row = rows.get(level);
                List<RowNode> nodesAtLevel = new ArrayList<>();
                // Nodes are picked by the row level set in assignSpans, in depth-first order, so
                // they come out left to right.
                collectAtDepth(level, this.nodes, nodesAtLevel);

                if (level == maxDepth) {
                    // Leaf level - generate the dimension entry rows
                    for (Object linkNode : nodesAtLevel) {
                        RowNode node = (RowNode) linkNode;

                        // Nodes with empty text add no cells here; the label and blank pair of the
                        // node before already covers its column.
                        if (!node.getText().isEmpty()) {
                            addLabelCell(row, node.getText(), DEFAULT_SPAN);
                            addBlankCell(row, DEFAULT_SPAN);
                        }

                        // Called for every node on this level; registerKeys itself skips spacers.
                        registerKeys(node);
                    }

                    // Appends one more label and blank pair when the last dimension shows a sum.
                    if (lastShowsSum()) {
                        addLabelCell(row, UIText.DE("Summe"), DEFAULT_SPAN);
                        addBlankCell(row, DEFAULT_SPAN);
                    }
                } else {
                    // Higher level - distribute across columns
                    int col = 0;
                    for (Object linkNode : nodesAtLevel) {
                        RowNode node = (RowNode) linkNode;
                        // Pads blanks up to the node's first leaf column, then the label spans all
                        // of its leaves. Example: after a1, col is 4 and a2's first leaf has index
                        // 4, so no padding is added and col becomes 8.
                        col = addNodeCells(row, node, col);
                        addLabelCell(row, node.getText(), node.countLeaves());
                    }

                    // Fills the rest of the row when the last node ends before the rightmost leaf
                    // column.
                    int remaining = leafCount - col;
                    if (remaining > 0) {
                        addBlankCell(row, remaining);
                    }

                    // Also add extra blank cells for summary columns if applicable
                    if (lastShowsSum()) {
                        // Two blanks match the width of the Summe label and blank pair in the
                        // bottom row.
                        addBlankCell(row, DEFAULT_SPAN);
                        addBlankCell(row, DEFAULT_SPAN);
                    }
                }
            }

            return rows;
        }

        private void registerKeys(RowNode node) {
            // Spacers carry no UUID and produce no group.
            if (!node.isSpacer()) {
                Set<UUID> uuids = new HashSet<>();
                Map<UUID, AbstractDOMNode> nodes = new HashMap<>();
                Set<DimensionElement> visitedParents = new HashSet<>();

                // Walks from the leaf up to its root and keeps, for each dimension, only the UUID
                // nearest the leaf. Example: b1 inside folder F of dimension B, under a1, gives
                // {b1, a1}, and F is dropped.
                RowNode current = node;
                while (current != null) {
                    UUID uuid = current.getUuid();

                    // Null UUIDs are skipped. A Summe node carries its folder's UUID, so it
                    // registers under that folder, and the folder itself is then dropped.
                    if (uuid != null) {
                        AbstractDOMNode domNode = PdfTableSplitter.findNodeByUuid(allElements, uuid);

                        // Set.add returns false when this dimension was already seen lower in the
                        // chain.
                        if (visitedParents.add(PdfTableSplitter.findDimensionAncestor(domNode))) {
                            uuids.add(uuid);
                            nodes.put(uuid, domNode);
                        }
                    }

                    current = current.getParent();
                }

                result.addNodeGroup(uuids, nodes);
            }
        }

        /**
         * Returns the column just past the node's leaves, which becomes the start column for the
         * next node.
         */
        private int addNodeCells(TableRowBlock row, RowNode node, int startCol) {
            assert !node.isLeaf();

            int childIndex = leafIndex(node);
            if (childIndex - startCol > 0) {
                addBlankCell(row, childIndex - startCol);
            }

            return childIndex + node.countLeaves();
        }

        /**
         * Follows first children down to a leaf and returns that leaf's position in getLeaves,
         * which builds the full leaf list afresh on each call.
         */
        private int leafIndex(RowNode node) {
            assert !node.isLeaf();

            RowNode firstChild = node.getChildren().get(0);
            return firstChild.isLeaf()
                ? getLeaves().indexOf(firstChild)
                : leafIndex(firstChild);
        }

        /**
         * Checking only the roots is enough, because updateDepth keeps every parent taller than
         * its children.
         */
        private int maxDepth() {
            int max = 0;
            for (Object linkNode : this.nodes) {
                RowNode node = (RowNode) linkNode;
                max = node.getDepth() > max ? node.getDepth() : max;
            }
            return max;
        }

        /**
         * Matches on rowSpan, the row level, and searches the whole subtree of every node, whether
         * or not the node itself matched.
         */
        private void collectAtDepth(int targetDepth, List<RowNode> nodes, List<RowNode> result) {
            for (Object linkNode : nodes) {
                RowNode node = (RowNode) linkNode;
                if (node.getRowSpan() == targetDepth) {
                    result.add(node);
                }
                collectAtDepth(targetDepth, node.getChildren(), result);
            }
        }

        /**
         * Assigns row spans to all nodes. Nodes with showSum add a summary child.
         * Nodes flagged as summary get a spacer sibling inserted after them.
         */
        private void assignSpans() {
            // Row level is maxDepth minus node height, so the roots of the tallest tree land on
            // row 0 and every leaf of height 0 lands on the bottom row. Example: with maxDepth 1,
            // a1 gets level 0 and b1 gets level 1.
            int maxDepth = maxDepth();
            Deque<RowNode> queue = new ArrayDeque<>();
            // The queue holds its own references, so inserting spacers into nodes below does not
            // disturb the traversal.
            queue.addAll(this.nodes);

            while (!queue.isEmpty()) {
                RowNode node = queue.remove();
                int span = maxDepth - node.getDepth();
                node.setRowSpan(span);

                // Add summary child if needed
                if (node.isShowSum()) {
                    RowNode summaryNode = new RowNode(node,
                        UIText.DE("Summe"),
                        node.getUuid(),
                        false,
                        true,
                        false);
                    node.addChild(summaryNode);
                }

                RowNode parent = node.getParent();

                // Add spacer after summary nodes
                if (node.isSummary()) {
                    // The spacer copies the summary node's height and level, so it lands on the
                    // same row and counts as one more leaf, giving each label a blank column
                    // beside it. It is never queued and has no children to visit.
                    RowNode spacer = new RowNode(parent, Text.NIL, null, true, false, false);
                    spacer.setDepth(node.getDepth());
                    spacer.setRowSpan(span);

                    if (parent == null) {
                        // A root summary node only occurs when the last dimension is also the
                        // first.
                        this.nodes.add(this.nodes.indexOf(node) + 1, spacer);
                    } else {
                        parent.insertChild(parent.getChildren().indexOf(node) + 1, spacer);
                    }
                }

                queue.addAll(node.getChildren());
            }
        }

        private RowBuilder copy() {
            return new RowBuilder(this);
        }
    }

    /**
     * Represents a single node in the dimension row tree.
     */
    private static final class RowNode {
        /**
         * Set at construction, or later by setParent when a copy is attached during the
         * cross-join.
         */
        private RowNode parent;
        private final List<RowNode> children;
        private final TextData text;
        private final boolean spacer;
        /**
         * True for last-dimension elements and for Summe nodes; assignSpans places a spacer after
         * each.
         */
        private final boolean summary;
        /**
         * Taken from a folder's showSum; assignSpans gives such nodes a Summe child.
         */
        private final boolean showSum;
        private final UUID uuid;
        /**
         * Height above the deepest leaf below, 0 for a leaf; updateDepth keeps it current.
         */
        private int depth;
        /**
         * Row level set by assignSpans, counted from the top row; despite its name it is not a
         * cell span.
         */
        private int rowSpan;

        private RowNode(RowNode parent, @NotNull TextData text, UUID uuid,
                        boolean isSpacer, boolean isSummary, boolean showSum) {
            this.children = new ArrayList<>();
            this.parent = parent;
            this.text = text;
            this.spacer = isSpacer;
            this.uuid = uuid;
            this.depth = 0;
            this.rowSpan = 0;
            this.summary = isSummary;
            this.showSum = showSum;
        }

        /** Private copy constructor */
        private RowNode(RowNode source, RowNode newParent) {
            // Copies the subtree recursively and gives each copied child the new node as parent.
            // Text and UUID objects are shared with the source; depth and row level are copied.
            this.children = new ArrayList<>();

            for (Object linkNode : source.children) {
                RowNode child = (RowNode) linkNode;
                this.children.add(new RowNode(child, this));
            }

            this.parent = newParent;
            this.text = source.text;
            this.spacer = source.spacer;
            this.uuid = source.uuid;
            this.summary = source.summary;
            this.showSum = source.showSum;
            this.depth = source.depth;
            this.rowSpan = source.rowSpan;
        }

        private void setParent(RowNode parent) {
            this.parent = parent;
        }

        private void addChild(RowNode child) {
            // updateDepth runs before the add because it treats an empty child list as the first
            // child, which always sets the depth.
            updateDepth(child);
            this.children.add(child);
        }

        private void insertChild(int index, RowNode child) {
            updateDepth(child);
            this.children.add(index, child);
        }

        /**
         * Parents are not set here; callers link them.
         */
        public void addChildren(List<RowNode> nodes) {
            for (RowNode node : nodes) {
                addChild(node);
            }
        }

        private RowNode getParent() {
            return this.parent;
        }

        private int getDepth() {
            return this.depth;
        }

        private void setDepth(int depth) {
            assert depth >= 0;
            this.depth = depth;
        }

        private void setRowSpan(int rowSpan) {
            assert rowSpan >= 0;
            this.rowSpan = rowSpan;
        }

        private int getRowSpan() {
            return this.rowSpan;
        }

        private boolean isSummary() {
            return this.summary;
        }

        private boolean isShowSum() {
            return this.showSum;
        }

        private void updateDepth(RowNode child) {
            // Sets this node to one above the child when the child is the first or at least as
            // tall, then lifts each ancestor that is no longer taller than the node below it.
            // Example: adding a height-1 child to a height-1 node makes that node 2 and its parent
            // at least 3.
            if (this.children.isEmpty() || child.depth >= this.depth) {
                this.depth = 1 + child.depth;
                RowNode below = this;
                RowNode ancestor = this.parent;

                while (ancestor != null && ancestor.depth < 1 + below.depth) {
                    ancestor.depth = 1 + below.depth;
                    below = ancestor;
                    ancestor = ancestor.parent;
                }
            }
        }

        private List<RowNode> getChildren() {
            return this.children;
        }

        @NotNull
        private TextData getText() {
            return this.text;
        }

        private boolean isSpacer() {
            return this.spacer;
        }

        private UUID getUuid() {
            return this.uuid;
        }

        private boolean isLeaf() {
            return this.children.isEmpty();
        }

        private void collectLeaves(List<RowNode> result) {
            if (isLeaf()) {
                result.add(this);
            } else {
                for (Object linkNode : this.children) {
                    ((RowNode) linkNode).collectLeaves(result);
                }
            }
        }

        /**
         * Spacers count as leaves, so a node over two elements with their spacers spans four
         * columns.
         */
        private int countLeaves() {
            List<RowNode> leaves = new ArrayList<>();
            collectLeaves(leaves);
            return leaves.size();
        }

        private RowNode copy() {
            // Only roots may be copied, and the copy is again parentless.
            assert this.parent == null;
            return new RowNode(this, null);
        }

        @Override
        public String toString() {
            // Renders the node's text as a display string.
            return DisplayDataFormatContextManager.toDisplayString(this.text);
        }
    }
}
