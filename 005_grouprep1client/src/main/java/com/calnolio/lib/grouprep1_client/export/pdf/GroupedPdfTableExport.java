/*
 * Renders a cube as a PDF chapter: a main table plus one extra table for each combination of
 * members of the summed dimensions, with values split into columns by the column dimensions.
 * buildBlocks drives the run. It creates the per-combination tables, lets DimensionTableBuilder
 * set up the column layout and the groups registry, walks the cube's concept tree to fill every
 * table row by row, and finally wraps the tables into chapters. Column cells for every row are
 * laid out from groups.getNodeSets(), so groups must be set before any row is written. Detail
 * outline rows come from the value manager and are built into GroupedExportTreeNode trees before
 * export.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValueEntryElementContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GroupedPdfTableExport extends DetailOutlineRowExporter {

    /**
     * Dimensions folded into sums; each combination of their members gets its own table. Filled
     * once in the constructor from the caller's list.
     */
    private final List<DimensionElement> sumDimensions = new ArrayList<DimensionElement>();
    /**
     * Dimensions spread across the table's value columns. When empty, each row has a single value
     * column and groups is never consulted.
     */
    private final List<DimensionElement> dimensions = new ArrayList<DimensionElement>();

    /**
     * Maximum number of data columns per printed table part; splitting and the numbering of parts
     * both step by this value.
     */
    private final int columnsPerBlock;
    private final boolean withTitle;
    private final PDFPrintProperties pdfPrintProperties;

    /**
     * The main table, which holds rows without a summed-dimension restriction. It is created by
     * the superclass's createTable when the object is built, before the constructor body runs.
     */
    private final TableBlock table = createTable();

    /**
     * One table per member combination of the summed dimensions, keyed by the set of member UUIDs.
     * The LinkedHashMap keeps insertion order, so group chapters appear in the order the
     * combinations were produced.
     */
    private final Map<Set<UUID>, TableBlock> groupTables = new LinkedHashMap<Set<UUID>, TableBlock>();

    /**
     * Column layout registry returned by DimensionTableBuilder; null until buildBlocks runs, so
     * row-writing methods must not be called before that.
     */
    private ExportNodeRegistry groups;

    GroupedPdfTableExport(@NotNull CubeElement cubeElement,
                          @Nullable DimensionElementElement defaultSummarizedMember,
                          @NotNull InstanceDocumentValueManager valueManager,
                          boolean exportNullValues,
                          boolean withTitle,
                          @NotNull PDFPrintProperties pdfPrintProperties,
                          @NotNull List<DimensionElement> sumDimensions,
                          @NotNull List<DimensionElement> dimensions,
                          int columnsPerBlock,
                          DetailOutlineExportOption detailOutlineShowType) {
        super(cubeElement, defaultSummarizedMember, valueManager, exportNullValues, detailOutlineShowType);
        this.sumDimensions.addAll(sumDimensions);
        this.dimensions.addAll(dimensions);
        this.columnsPerBlock = columnsPerBlock;
        this.withTitle = withTitle;
        this.pdfPrintProperties = pdfPrintProperties;
    }

    @Override
    List<MediaBlock> buildBlocks() {
        // Group tables must exist before buildTable runs, because buildTable receives groupTables
        // together with the main table.
        collectGroupTables();
        this.groups = DimensionTableBuilder.buildTable(dimensions, getCurrentInstanceDocument(), groupTables, table, getCube().getDimensionList());
        // Rows are written only after groups is assigned, because every value and empty cell loops
        // over groups.getNodeSets().
        exportCubeChildren();
        return createChapterBlocks();
    }

    private List<MediaBlock> createChapterBlocks() {
        // The column count of the main table is reused for the part labels of the group tables as
        // well.
        int columnCount = PdfTableSplitter.countDataColumns(table);
        ChapterBlock chapterBlock = new ChapterBlock(withTitle, pdfPrintProperties, new MediaContent[]{new TextContent(getCube().toString())});
        // Group chapters are added first, so they come before the main or summed table in the
        // output.
        addGroupChapters(chapterBlock, columnCount);
        addTablesToChapter(chapterBlock, columnCount);
        return Collections.<MediaBlock>singletonList(chapterBlock);
    }

    /**
     * Fills groupTables with one empty table per combination from PdfTableSplitter.combinations.
     * With no summed dimensions, the method returns at once and only the main table is used.
     */
    private void collectGroupTables() {
        if (sumDimensions.isEmpty()) {
            return;
        }
        Iterator<List<DimensionElementElement>> combinations = PdfTableSplitter.combinations(sumDimensions);
        while (combinations.hasNext()) {
            List<DimensionElementElement> group = combinations.next();
            // Combinations that contain the object returned by getCurrentInstanceDocument() get no
            // table of their own.
            if (!group.contains(getCurrentInstanceDocument())) {
                // Only the UUIDs of the members are kept as the key, so combinations with the same
                // members map to the same table.
                Set<UUID> uuidSet = new HashSet<UUID>();
                for (DimensionElementElement dimElm : group) {
                    uuidSet.add(dimElm.getUUID());
                }
                groupTables.put(uuidSet, createTable());
            }
        }
    }

    private void exportCubeChildren() {
        for (AbstractDOMNode conceptChild : getCube().getChildren()) {
            exportNode(conceptChild, 0);
        }
    }

    /**
     * Writes the row for one node into the main table and into every group table, then descends
     * into its children. A concept gets its rows only when exportRow accepts it, but its children
     * are visited either way.
     */
    private void exportNode(AbstractDOMNode node, int depth) {
        if (node instanceof ConceptElement && exportRow((ConceptElement) node)) {
            exportConceptRow((ConceptElement) node, depth);
            exportConceptRowPerGroup((ConceptElement) node, depth);
        } else if (node instanceof ConceptFolderElement) {
            exportFolderRow((ConceptFolderElement) node, depth);
            exportFolderRowPerGroup((ConceptFolderElement) node, depth);
        }
        // Only ConceptElement children are visited here. A folder nested inside another node is
        // therefore never reached through this loop.
        for (AbstractDOMNode child : node.getChildren()) {
            if (child instanceof ConceptElement) {
                exportNode(child, depth + 1);
            }
        }
    }

    /**
     * Adds a bold concept row with no account key and no group restriction, followed by its detail
     * outline rows. POSITION and SUM fields get no detail outline in the main table.
     */
    private void exportConceptRow(ConceptElement concept, int depth) {
        TableRowBlock rowBlock = addRow(table);
        addNameBlock(rowBlock, concept.toString(), depth, TextStyle.STRONG);
        addValueCellsForGroups(rowBlock, concept, null,
                Collections.<UUID>emptyList(), Collections.<UUID>emptyList(), TextStyle.STRONG);
        if (concept.getFieldType() != FieldType.POSITION &&
                concept.getFieldType() != FieldType.SUM) {
            ReconciliationNodeList detailOutline = buildDetailOutline(concept);
            exportDetailOutlineRows(table, concept, Collections.<UUID>emptyList(),  detailOutline, depth);
        }
    }

    /**
     * Folders carry no values, so they get a bold name and empty cells that keep the column count
     * equal to the value rows.
     */
    private void exportFolderRow(ConceptFolderElement folder, int depth) {
        TableRowBlock rowBlock = addRow(table);
        addNameBlock(rowBlock, folder.toString(), depth, TextStyle.STRONG);
        addEmptyCells(rowBlock);
    }

    /**
     * Writes the concept row into each group table, with that table's member set passed as the
     * group. Only POSITION fields skip the detail outline here, and the outline is rebuilt once
     * for each group table.
     */
    private void exportConceptRowPerGroup(ConceptElement concept, int depth) {
        for (Map.Entry<Set<UUID>, TableBlock> groupEntry : groupTables.entrySet()) {
            Set<UUID> group = groupEntry.getKey();
            TableBlock groupTable = groupEntry.getValue();
            TableRowBlock rowBlock = addRow(groupTable);
            addNameBlock(rowBlock, concept.toString(), depth, TextStyle.STRONG);
            addValueCellsForGroups(rowBlock, concept, null,
                    Collections.<UUID>emptyList(), group, TextStyle.STRONG);
            if (concept.getFieldType() != FieldType.POSITION) {
                ReconciliationNodeList detailOutline = buildDetailOutline(concept);
                exportDetailOutlineRows(groupTable, concept, group, detailOutline, depth);
            }
        }
    }

    private void exportFolderRowPerGroup(ConceptFolderElement folder, int depth) {
        for (Map.Entry<Set<UUID>, TableBlock> groupEntry : groupTables.entrySet()) {
            TableBlock groupTable = groupEntry.getValue();
            TableRowBlock rowBlock = addRow(groupTable);
            addNameBlock(rowBlock, folder.toString(), depth, TextStyle.STRONG);
            addEmptyCells(rowBlock);
        }
    }

    /**
     * Chooses how detail rows are gathered. TOP builds a tree cut down to active entries plus
     * their ancestors. BOTTOM gathers dimension nodes and field details. NONE gathers only the
     * dimension nodes. Any other option leaves the tree empty.
     */
    private ReconciliationNodeList buildDetailOutline(ConceptElement concept) {
        ReconciliationNodeList tree = new ReconciliationNodeList();
        DetailOutlineExportOption detailOutlineShowType = getDetailOutlineShowType();
        switch (detailOutlineShowType) {
            case TOP:
                buildDetailOutlineTree(tree, concept);
                break;
            case BOTTOM:
                collectDetailRows(tree, concept, true);
                break;
            case NONE:
                collectDetailRows(tree, concept, false);
                break;
        }
        return tree;
    }

    /**
     * Detail rows sit one level deeper than the concept row they belong to.
     */
    private void exportDetailOutlineRows(TableBlock table, ConceptElement concept, Collection<UUID> group,
                                         ReconciliationNodeList detailTree, int depth) {
        List<GroupedExportTreeNode> children = detailTree.getNodes();
        for (GroupedExportTreeNode child : children) {
            exportOutlineNode(table, concept, group, child, depth + 1);
        }
    }

    /**
     * Non-percentage single-item fields take their own path. Every other node is written only if
     * null values are exported or some column has a stored value, and its children are visited
     * only when the node itself was written.
     */
    private void exportOutlineNode(TableBlock table, ConceptElement concept, Collection<UUID> group,
                                   GroupedExportTreeNode node, int depth) {
        if (node.getFieldKey() != null &&
                node.getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDataType() != DataType.PERCENT &&
                node.getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
            exportSingleItemNode(table, node, group, depth);
        } else if (isExportNullValues() || hasExportableValue(concept, node.getAccountChildKey(), node.getUuids(), group)) {
            TableRowBlock rowBlock = addRow(table);
            addNameBlock(rowBlock, node.getName(), depth, node.hasDetailOutline(getValueManager().getTaxonomyCache()) ? TextStyle.ITALIC : TextStyle.NORMAL);
            addValueCellsForGroups(rowBlock, concept, node.getAccountChildKey(),
                    node.getUuids(), group, TextStyle.NORMAL);
            List<GroupedExportTreeNode> children = node.getChildren();
            for (GroupedExportTreeNode child : children) {
                exportOutlineNode(table, concept, group, child, depth + 1);
            }
        }
    }

    /**
     * Writes a single-item node only when its UUIDs include every member of the group, so a group
     * table shows only entries of its own member combination.
     */
    private void exportSingleItemNode(TableBlock table, GroupedExportTreeNode node, Collection<UUID> group, int depth) {
        if (node.getUuids().containsAll(group)) {
            TableRowBlock rowBlock = addRow(table);
            addNameBlock(rowBlock, node.getName(), depth, node.hasDetailOutline(getValueManager().getTaxonomyCache()) ? TextStyle.ITALIC : TextStyle.NORMAL);
            // Without column dimensions, the single value pair is always filled.
            if (dimensions.isEmpty()) {
                addValueCells(rowBlock, node, true);
            } else {
                // Each column shows the node's payload and label only if the node's UUIDs contain
                // that column's set. For example, a node with {A, X} and column sets [{A}, {B}]
                // fills the first pair, leaves the second pair empty, and fills the sum pair
                // because one column matched.
                boolean containsSumValue = false;
                for (Set<UUID> exportDims : groups.getNodeSets()) {
                    addValueCells(rowBlock, node, node.getUuids().containsAll(exportDims));
                    containsSumValue = containsSumValue || node.getUuids().containsAll(exportDims);
                }
                // The trailing sum column exists only when the last column dimension shows sums,
                // matching addValueCellsForGroups and addEmptyCells.
                if (dimensions.get(dimensions.size() - 1).isShowSum()) {
                    addValueCells(rowBlock, node, containsSumValue);
                }
            }
            List<GroupedExportTreeNode> children = node.getChildren();
            for (GroupedExportTreeNode child : children) {
                exportNestedSingleItem(table, child, node, depth + 1);
            }
        }
    }

    /**
     * Writes nested rows below a single-item node. Each of these rows repeats the cells of
     * parentNode, the outer single-item node, rather than data of its own. The recursion keeps
     * passing that same parentNode down.
     */
    private void exportNestedSingleItem(TableBlock table, GroupedExportTreeNode node, GroupedExportTreeNode parentNode, int depth) {
        TableRowBlock rowBlock = addRow(table);
        addNameBlock(rowBlock, node.getName(), depth, TextStyle.NORMAL);
        if (dimensions.isEmpty()) {
            addValueCells(rowBlock, parentNode, true);
        } else {
            boolean containsSumValue = false;
            for (Set<UUID> exportDims : groups.getNodeSets()) {
                addValueCells(rowBlock, parentNode, parentNode.getUuids().containsAll(exportDims));
                containsSumValue = containsSumValue || parentNode.getUuids().containsAll(exportDims);
            }
            if (dimensions.get(dimensions.size() - 1).isShowSum()) {
                addValueCells(rowBlock, parentNode, containsSumValue);
            }
        }
        List<GroupedExportTreeNode> children = node.getChildren();
        for (GroupedExportTreeNode child : children) {
            exportNestedSingleItem(table, child, parentNode, depth + 1);
        }
    }

    /**
     * Each column is a pair of cells, payload then label, or two empty blocks. This keeps every
     * row the same width.
     */
    private void addValueCells(TableRowBlock rowBlock, GroupedExportTreeNode node, boolean addValue) {
        if (addValue) {
            addObjectBlock(rowBlock, node.getPayload(), TextStyle.NORMAL, true);
            addObjectBlock(rowBlock, node.getLabel(), TextStyle.NORMAL, false);
        } else {
            addEmptyBlock(rowBlock);
            addEmptyBlock(rowBlock);
        }
    }

    /**
     * Fills a row with empty cell pairs in the same layout that the value methods use.
     */
    private void addEmptyCells(TableRowBlock rowBlock) {
        if (dimensions.isEmpty()) {
            addEmptyBlock(rowBlock);
            addEmptyBlock(rowBlock);
        } else {
            // The loop variable shadows the field only inside the loop. The check after the loop
            // reads the dimensions field again.
            for (Set<UUID> dimensions : groups.getNodeSets()) {
                addEmptyBlock(rowBlock);
                addEmptyBlock(rowBlock);
            }

            if (dimensions.get(dimensions.size() - 1).isShowSum()) {
                addEmptyBlock(rowBlock);
                addEmptyBlock(rowBlock);
            }
        }
    }

    /**
     * Returns true if any column key, or the sum key when shown, has a stored value for this
     * concept and account key. Without column dimensions, one key with no column members is
     * checked.
     */
    private boolean hasExportableValue(ConceptElement concept, AccountChildKey accountChildKey, Set<UUID> node, Collection<UUID> group) {
        if (dimensions.isEmpty()) {
            return containsValueForKey(node, Collections.<UUID>emptyList(), group, concept, accountChildKey);
        } else {
            for (Set<UUID> exportDims : groups.getNodeSets()) {
                if (containsValueForKey(node, exportDims, group, concept, accountChildKey)) {
                    return true;
                }
            }

            if (dimensions.get(dimensions.size() - 1).isShowSum()) {
                return containsValueForKey(node, Collections.<UUID>emptyList(), group, concept, accountChildKey);
            }
        }
        return false;
    }

    private boolean containsValueForKey(Set<UUID> node, Collection<UUID> exportDims,
                                        Collection<UUID> group, ConceptElement concept, AccountChildKey accountChildKey) {
        // The row's UUIDs, the column members and the group members are merged into one dimension
        // key by PdfTableSplitter.resolveUuids.
        UUID[] uuids = buildKeyUUIDs(node, exportDims, group);
        return getValueManager().containsValue(InstanceDocumentValueManager.createFieldKey(concept, accountChildKey, Arrays.asList(uuids)));
    }

    /**
     * Writes one value cell for each column set and a trailing sum cell when the last column
     * dimension shows sums. Without column dimensions, a single cell is written. Rows from folders
     * and single items must produce the same cell layout.
     */
    private void addValueCellsForGroups(TableRowBlock rowBlock, ConceptElement concept, AccountChildKey accountChildKey,
                                        Collection<UUID> node, Collection<UUID> group, TextStyle textStyle) {
        if (dimensions.isEmpty()) {
            addValueEntryCell(rowBlock, node, Collections.<UUID>emptyList(), group, concept, accountChildKey, textStyle);
        } else {
            for (Set<UUID> exportDims : groups.getNodeSets()) {
                addValueEntryCell(rowBlock, node, exportDims, group, concept, accountChildKey, textStyle);
            }

            if (dimensions.get(dimensions.size() - 1).isShowSum()) {
                addValueEntryCell(rowBlock, node, Collections.<UUID>emptyList(), group, concept, accountChildKey, textStyle);
            }
        }
    }

    /**
     * Reads the display value and the debit/credit marker for the same field key. Both are handed
     * to addValueEntryBlock together with a container for the concept and account key.
     */
    private void addValueEntryCell(TableRowBlock rowBlock, Collection<UUID> node, Collection<UUID> nodeGroup,
                                   Collection<UUID> group, ConceptElement concept, AccountChildKey accountChildKey,
                                   TextStyle textStyle) {
        UUID[] uuids = buildKeyUUIDs(node, nodeGroup, group);
        List<UUID> dimensionKey = Arrays.asList(uuids);
        String displayValueForExplorerColumn = getValueManager().read().getDisplayValueForExplorerColumn(InstanceDocumentValueManager.createFieldKey(concept, accountChildKey, dimensionKey));
        String debitCredit = getValueManager().read().getDebitCredit(InstanceDocumentValueManager.createFieldKey(concept, accountChildKey, dimensionKey));
        ValueEntryElementContainer element = new ValueEntryElementContainer(concept, accountChildKey);
        addValueEntryBlock(rowBlock, displayValueForExplorerColumn, debitCredit, element, textStyle);
    }

    /**
     * All cell keys pass through here, so value lookups and existence checks use identical
     * dimension keys.
     */
    private UUID[] buildKeyUUIDs(Collection<UUID> node, Collection<UUID> nodeGroup, Collection<UUID> group) {
        return PdfTableSplitter.resolveUuids(getCube().getDimensionList(), node, nodeGroup, group);
    }

    /**
     * Builds the full detail tree and collects its active leaves. If there are none, the full
     * tree's top-level nodes are used as they are. Otherwise one root is made per account key from
     * a copy of the first active leaf with that key, and the dimension path of every active leaf
     * with that key is attached beneath it.
     */
    private void buildDetailOutlineTree(ReconciliationNodeList detailTree, ConceptElement concept) {
        ReconciliationNodeList fullTree = new ReconciliationNodeList();
        collectDetailRows(fullTree, concept, true);
        List<GroupedExportTreeNode> activeLeaves = fullTree.collectActive(getValueManager().getTaxonomyCache());
        if (activeLeaves.isEmpty()) {
            for (GroupedExportTreeNode node : fullTree.getNodes()) {
                detailTree.addNode(node);
            }
        } else {
            Map<AccountChildKey, List<Set<UUID>>> byAccountKey = new HashMap<AccountChildKey, List<Set<UUID>>>();
            Map<AccountChildKey, GroupedExportTreeNode> rootByAccountKey = new HashMap<AccountChildKey, GroupedExportTreeNode>();
            for (GroupedExportTreeNode activeLeaf : activeLeaves) {
                // The copy keeps the full tree untouched, so findFirst can still search it below.
                GroupedExportTreeNode activeCopy = new GroupedExportTreeNode(activeLeaf);
                AccountChildKey accountKey = activeCopy.getAccountChildKey();
                List<Set<UUID>> uuidsForKey = byAccountKey.get(accountKey);
                // Only the first leaf of each account key becomes a root, so the detail tree has
                // one top-level node per account key, in first-seen leaf order.
                if (uuidsForKey == null) {
                    uuidsForKey = new ArrayList<Set<UUID>>();
                    byAccountKey.put(accountKey, uuidsForKey);
                    detailTree.addNode(activeCopy);
                    rootByAccountKey.put(accountKey, activeCopy);
                }
                // Every leaf's UUID set is recorded, including the first one, so its path is
                // attached as well.
                uuidsForKey.add(activeCopy.getUuids());
            }
            for (Map.Entry<AccountChildKey, List<Set<UUID>>> entry : byAccountKey.entrySet()) {
                GroupedExportTreeNode root = rootByAccountKey.get(entry.getKey());
                for (Set<UUID> uuids : entry.getValue()) {
                    Set<UUID> effectiveUuids = uuids;
                    // For non-percentage single-item fields, column and summed members are removed
                    // before the lookup, so the path is found by its remaining dimensions only.
                    if (root.getFieldKey() != null &&
                            root.getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDataType() != DataType.PERCENT &&
                            root.getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
                        effectiveUuids = filterOutSumDimensions(uuids);
                    }
                    attachAncestors(root, fullTree.findFirst(getValueManager().getTaxonomyCache(), effectiveUuids));
                }
            }
        }
    }

    /**
     * Keeps only UUIDs whose dimension is neither a column dimension nor a summed dimension.
     */
    private Set<UUID> filterOutSumDimensions(Set<UUID> uuids) {
        Set<UUID> filtered = new HashSet<UUID>();
        for (UUID uuid : uuids) {
            AbstractDOMNode uuidNode = PdfTableSplitter.findNodeByUuid(getCube().getDimensionList(), uuid);
            DimensionElement dimension = PdfTableSplitter.findDimensionAncestor(uuidNode);
            if (!dimensions.contains(dimension) && !sumDimensions.contains(dimension)) {
                filtered.add(uuid);
            }
        }
        return filtered;
    }

    /**
     * Gathers the chain from the leaf up to its topmost parent, then rebuilds it under root from
     * the top down. Existing children with matching UUIDs are reused, so paths that share a prefix
     * merge. A null leaf gives an empty chain and attaches nothing.
     */
    private void attachAncestors(GroupedExportTreeNode root, GroupedExportTreeNode leaf) {
        List<GroupedExportTreeNode> ancestors = new ArrayList<GroupedExportTreeNode>();
        GroupedExportTreeNode current = leaf;
        while (current != null) {
            ancestors.add(current);
            current = current.getParent();
        }
        GroupedExportTreeNode parent = root;
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            GroupedExportTreeNode ancestor = ancestors.get(i);
            GroupedExportTreeNode existing = parent.findLeafWithoutDetailOutline(getValueManager().getTaxonomyCache(), ancestor.getUuids());
            if (existing == null) {
                // New nodes are copies of the full-tree nodes, relinked under root and given
                // root's account key so that their cells read that account's values.
                existing = new GroupedExportTreeNode(ancestor);
                existing.setAccountChildKey(root.getAccountChildKey());
                existing.setParent(parent);
                parent.addChild(existing);
            }
            parent = existing;
        }
    }

    /**
     * SINGLE_ITEM fields produce free-text rows. The four account-style outlines produce one row
     * per account. Any other outline adds nothing.
     */
    private void collectFieldDetails(GroupedExportTreeNode treeElement, ReconciliationNodeList detailTree, FieldKey fieldKey) {
        ConceptElement conceptElement = fieldKey.getConceptElement(getValueManager().getTaxonomyCache());
        if (conceptElement.getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
            collectDetailTextRows(treeElement, detailTree, fieldKey);
        } else if (conceptElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID ||
                conceptElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS ||
                conceptElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_TRANSACTION ||
                conceptElement.getDetailOutline() == DetailOutlineEnum.SINGLE_DOCUMENT) {
            collectAccountRows(treeElement, detailTree, fieldKey);
        }
    }

    /**
     * Adds one node per stored detail row, looked up by row index under the field's dimension key.
     * Empty rows are skipped unless null values are exported. Nodes hang under treeElement, or at
     * the top of the tree when it is null.
     */
    private void collectDetailTextRows(GroupedExportTreeNode treeElement, ReconciliationNodeList detailTree, FieldKey fieldKey) {
        Set<UUID> dims = fieldKey.getDimensionKey() != null ? new HashSet<UUID>(fieldKey.getDimensionKey()) : Collections.<UUID>emptySet();
        int detailOutlineRowCount = getValueManager().read().getDetailOutlineRowCount(fieldKey);
        for (int i = 0; i < detailOutlineRowCount; i++) {
            FieldKey rowFieldKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), i);
            if (isExportNullValues() || !getValueManager().read().isEmpty(rowFieldKey)) {
                String text = getValueManager().read().getDetailText(rowFieldKey);
                GroupedExportTreeNode node = new GroupedExportTreeNode(text, treeElement, dims, fieldKey,
                        new AccountChildKey(text + "_" + DataUtils.createUUID().stringValue(), null));
                if (treeElement == null) {
                    detailTree.addNode(node);
                } else {
                    treeElement.addChild(node);
                }
                node.setPayload(getValueManager().read().getDisplayValue(rowFieldKey));
                String debitCredit = getValueManager().read().getDebitCredit(rowFieldKey);
                // A missing debit/credit marker becomes an empty label so that the label cell is
                // still written.
                node.setLabel(debitCredit == null ? "" : debitCredit);
            }
        }
    }

    /**
     * Account child keys are read from the concept-level key, which has no dimensions. Each key is
     * then checked with the row's dimension key, so accounts without a value at these dimensions
     * are skipped unless null values are exported.
     */
    private void collectAccountRows(GroupedExportTreeNode treeElement, ReconciliationNodeList detailTree, FieldKey fieldKey) {
        FieldKey conceptKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID());
        List<AccountChildKey> accountChildKeys = getValueManager().read().getAccountChildKeys(conceptKey);
        for (AccountChildKey childKey : accountChildKeys) {
            FieldKey accountKey = InstanceDocumentValueManager.createFieldKey(
                    fieldKey.getConceptElementUUID(), childKey, fieldKey.getDimensionKey());
            if (isExportNullValues() || !getValueManager().read().isEmpty(accountKey)) {
                GroupedExportTreeNode node = new GroupedExportTreeNode(childKey.getUniqueKey(), treeElement,
                        treeElement == null ? Collections.<UUID>emptySet() : treeElement.getUuids(),
                        accountKey, childKey);
                // The same account is added only once, at the top or under the given parent, even
                // when several dimension keys lead here.
                if (treeElement == null) {
                    if (!detailTree.containsKey(childKey)) {
                        detailTree.addNode(node);
                    }
                } else if (!treeElement.containsChildWithKey(childKey)) {
                    treeElement.addChild(node);
                }
            }
        }
    }

    /**
     * Builds nested nodes from each dimension key. Each kept member extends a path whose nodes are
     * keyed by the cumulative set of members. For example, keys [a1, b1] and [a1, b2] share the
     * node {a1} and add the children {a1, b1} and {a1, b2}. When collectActiveNodes is set, field
     * details are added under the last node of the path.
     */
    private void collectDetailRows(ReconciliationNodeList detailTree, ConceptElement concept, boolean collectActiveNodes) {
        Map<Set<UUID>, GroupedExportTreeNode> dimTrees = new HashMap<Set<UUID>, GroupedExportTreeNode>();
        Iterator<List<UUID>> dimIter;
        // Formula concepts have no stored keys to iterate, so every combination of their dimension
        // members is generated instead.
        if (concept.getFieldType().isFormula()) {
            dimIter = cartesianDimensionKeys(concept);
        } else {
            dimIter = getValueManager().read().getMultiDimIterator(InstanceDocumentValueManager.createFieldKey(concept));
        }
        while (dimIter.hasNext()) {
            GroupedExportTreeNode parentNode = null;
            List<UUID> dim = dimIter.next();
            Set<UUID> prevDims = new HashSet<UUID>();
            // Keys with a null member are skipped entirely.
            if (!dim.contains(null)) {
                for (UUID oneDim : dim) {
                    boolean isExportDim = true;
                    DimensionElementElementInterface dimensionElement = getValueManager().getTaxonomyCache().getDimensionElementForUUID(oneDim);
                    // Elements of the row drill-down dimension are skipped when drill-down is deactivated
                    // or the field is a formula
                    if ((concept.getDrillDown().equals(DrillDownEnum.DEACTIVATED) || concept.getFieldType().isFormula()) &&
                            (dimensionElement instanceof DimensionElementElement &&
                                    dimensionElement.getParentDimension().equals(getCube().getRowDrillDownDimension()))) {
                        isExportDim = false;
                    }
                    // Members of column or summed dimensions are not nested as rows, because those
                    // dimensions appear as columns or group tables.
                    if (isExportDim && !isSumDimension((AbstractDOMNode) dimensionElement)) {
                        prevDims.add(oneDim);
                        GroupedExportTreeNode node = dimTrees.get(prevDims);
                        if (node == null) {
                            node = new GroupedExportTreeNode(getValueManager().getTaxonomyCache().getElement(oneDim).toString(), parentNode, prevDims);
                            // A copy is stored, because prevDims keeps growing for the rest of
                            // this key.
                            dimTrees.put(new HashSet<UUID>(prevDims), node);
                            if (parentNode == null) {
                                detailTree.addNode(node);
                            } else {
                                parentNode.addChild(node);
                            }
                        }
                        parentNode = node;
                    }
                }
                // If every member was skipped, parentNode is still null and the field details go
                // to the top of the tree.
                if (collectActiveNodes) {
                    collectFieldDetails(parentNode, detailTree, InstanceDocumentValueManager.createFieldKey(concept, dim));
                }
            }
        }
    }

    /**
     * Lists the UUIDs of each of the concept's dimensions and returns their cartesian product. For
     * example, two dimensions with 3 and 2 members give 6 keys. The row drill-down dimension, when
     * drill-down is deactivated, contributes only its own UUID.
     */
    private Iterator<List<UUID>> cartesianDimensionKeys(ConceptElement concept) {
        List<List<UUID>> dimKeys = new ArrayList<List<UUID>>();
        for (DimensionElement dimension : concept.getDimensionList()) {
            List<UUID> dimElms = new ArrayList<UUID>();
            Iterator<AbstractDOMNode> dimensionTreeIterator = dimension.getTreeIterator();
            if (concept.getParentCube() != null &&
                    concept.getParentCube().getRowDrillDownDimension() == dimension &&
                    concept.getDrillDown() == DrillDownEnum.DEACTIVATED) {
                dimElms.add(concept.getParentCube().getRowDrillDownDimension().getUUID());
            } else {
                while (dimensionTreeIterator.hasNext()) {
                    AbstractDOMNode node = dimensionTreeIterator.next();
                    if (node instanceof DimensionElementElement) {
                        dimElms.add(node.getUUID());
                    }
                }
            }
            dimKeys.add(dimElms);
        }
        return new IteratorUtil.CartesianIterator(dimKeys);
    }

    /**
     * Despite the name, this returns true for elements of column dimensions as well as of summed
     * dimensions.
     */
    private boolean isSumDimension(AbstractDOMNode dimensionElement) {
        DimensionElement dimension = PdfTableSplitter.findDimensionAncestor(dimensionElement);
        return dimensions.contains(dimension) || sumDimensions.contains(dimension);
    }

    /**
     * Without summed dimensions, the main table goes straight into the chapter. With them, it goes
     * into a subchapter named after the summed dimensions. In both cases a table that fits in one
     * part is added unsplit, and otherwise the parts are added with numbering.
     */
    private void addTablesToChapter(ChapterBlock chapterBlock, int indexColumns) {
        if (sumDimensions.isEmpty()) {
            List<TableBlock> splitTables = PdfTableSplitter.splitByColumns(table, columnsPerBlock);
            if (splitTables.size() == 1) {
                table.setElementPageSize(pdfPrintProperties);
                chapterBlock.addBlock(table);
            } else {
                addNumberedTables(splitTables, chapterBlock, indexColumns);
            }
        } else {
            List<DimensionElement> dims = new ArrayList<DimensionElement>(getCube().getDimensionList());
            // retainAll keeps the cube's dimension order, so the title lists the summed dimensions
            // as the cube orders them, for example "X(Summe) - Y(Summe)".
            dims.retainAll(sumDimensions);
            UITextBlockGlobalBuilder chapterTitle = UITextBlockGlobalBuilder.create();
            Iterator<DimensionElement> dimensionElementIterator = dims.iterator();
            while (dimensionElementIterator.hasNext()) {
                chapterTitle.append(dimensionElementIterator.next().toString())
                        .append("(").append(UIText.DE("Summe")).append(")");
                if (dimensionElementIterator.hasNext()) {
                    chapterTitle.append(" - ");
                }
            }
            ChapterBlock sumDimensionsChapter = new ChapterBlock(chapterTitle.toUITextBlock());
            sumDimensionsChapter.setElementPageSize(pdfPrintProperties);
            chapterBlock.addBlock(sumDimensionsChapter);
            List<TableBlock> splitTables = PdfTableSplitter.splitByColumns(table, columnsPerBlock);
            if (splitTables.size() == 1) {
                table.setElementPageSize(pdfPrintProperties);
                sumDimensionsChapter.addBlock(table);
            } else {
                addNumberedTables(splitTables, sumDimensionsChapter, indexColumns);
            }
        }
    }

    /**
     * Adds one subchapter per group table, titled by its member combination. Each table is split
     * into parts the same way as the main table.
     */
    private void addGroupChapters(ChapterBlock chapterBlock, int indexColumns) {
        for (Map.Entry<Set<UUID>, TableBlock> groupGroupTable : groupTables.entrySet()) {
            ChapterBlock groupChapter = new ChapterBlock(buildGroupTitle(groupGroupTable.getKey()));
            groupChapter.setElementPageSize(pdfPrintProperties);
            chapterBlock.addBlock(groupChapter);
            List<TableBlock> splitTables = PdfTableSplitter.splitByColumns(groupGroupTable.getValue(), columnsPerBlock);
            if (splitTables.size() == 1) {
                groupGroupTable.getValue().setElementPageSize(pdfPrintProperties);
                groupChapter.addBlock(groupGroupTable.getValue());
            } else {
                addNumberedTables(splitTables, groupChapter, indexColumns);
            }
        }
    }

    /**
     * Each part gets a bold heading for its column range. The start column advances by
     * columnsPerBlock, so with a block size of 4 the parts start at 1, 5 and 9.
     */
    private void addNumberedTables(List<TableBlock> splitTables, ChapterBlock groupChapter, int columns) {
        int startColumnIndex = 1;
        for (TableBlock currentTable : splitTables) {
            UIText tableTitle = PdfTableSplitter.columnRangeLabel(startColumnIndex, columns, columnsPerBlock);
            ParagraphBlock tableNumberTitle = new ParagraphBlock("p_cell_paragraph", new TextContent(tableTitle, TextStyle.STRONG.getCharacterStyle()));
            tableNumberTitle.setElementPageSize(pdfPrintProperties);
            groupChapter.addBlock(tableNumberTitle);
            currentTable.setElementPageSize(pdfPrintProperties);
            groupChapter.addBlock(currentTable);
            startColumnIndex += columnsPerBlock;
        }
    }

    /**
     * Places each member name at the index of its dimension in the cube's dimension list, so the
     * title follows cube order whatever the set's iteration order, and joins the names with ", ".
     * Each UUID's dimension must be in that list. If two members share a dimension, the later one
     * overwrites the earlier one.
     */
    private String buildGroupTitle(Set<UUID> group) {
        String[] values = new String[getCube().getDimensionList().size()];
        for (UUID uuid : group) {
            AbstractDOMNode node = PdfTableSplitter.findNodeByUuid(getCube().getDimensionList(), uuid);
            DimensionElement dimension = PdfTableSplitter.findDimensionAncestor(node);
            values[getCube().getDimensionList().indexOf(dimension)] = node.toString();
        }
        StringBuilder title = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (value != null) {
                if (!first) {
                    title.append(", ");
                }
                title.append(value);
                first = false;
            }
        }
        return title.toString();
    }

}
