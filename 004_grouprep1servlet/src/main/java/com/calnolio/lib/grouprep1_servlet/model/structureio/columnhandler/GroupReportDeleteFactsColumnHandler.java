/*
 * Deletes facts from group report instance documents, one input row at a time. handleCheckedRow
 * resolves the report units (every document for "*"), collects the taxonomy nodes named by the
 * row's field, table or field group, and in FIELD_GROUP scope widens them to every node of those
 * field groups. For each document, concept facts are deleted over the unlocked dimension members,
 * and tables go to GroupReportDeleteFactsTableHandler. Whole-table and table-row removals are only
 * queued in per-value-manager maps and carried out in finishExecution after all rows. The
 * soon-to-be-deleted cache and the field group index are kept across rows for the life of the
 * instance.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupHolder;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.ReportUnitDataValidatorUtil;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupReportDeleteFactsColumnHandler extends AbstractFactsColumnHandler implements GroupReportFactsHandler.ExecutionFinisher {

    /**
     * Name of the URL property whose value the constructor receives as factsScope.
     */
    public static final String URL_PROPERTY_FIELD_GROUP_SCOPE = "scope";
    static final String FIELD_GROUP_ID_COLUMN = "FieldGroupID";
    @Nullable
    private final String factsScope;
    /**
     * Queued whole-table removals per value manager; a set, so queuing the same table twice
     * removes it once.
     */
    private final Map<InstanceDocumentValueManager, Set<TableElement>> tablesToRemove = new HashMap<>();
    /**
     * Queued row indices per value manager and table; a list, so a repeated index is passed on
     * twice.
     */
    private final Map<InstanceDocumentValueManager, Map<TableElement, List<Integer>>> tableRowsToRemove = new HashMap<>();
    private final Map<InstanceDocumentValueManager, Map<TableElement, List<Integer>>> tableRowIndices = new HashMap<>();
    private GroupReportDeleteFactsTableHandler tableHandler;
    private Map<FieldGroupElement, List<AbstractDOMNode>> fieldGroupNodes;
    /**
     * Soon-to-be-deleted nodes keyed by FieldID pattern, filled on first use of a pattern and
     * reused for later rows with the same pattern.
     */
    private Map<String, Set<AbstractDOMNode>> soonToBeDeletedCache = new HashMap<>();

    /**
     * ReportUnitID is the only GENERAL column; FieldID is tagged FIELD, and TableID, ColumnID and
     * RowIndex are tagged TABLE, the other columns NONE.
     */
    public GroupReportDeleteFactsColumnHandler(final List<String> urlFactsStructureCols, final String factsScope) throws LNActionException {
        super(urlFactsStructureCols, new ArrayList<Column>() {{
            add(new GroupReportChangeFactsColumn("ReportUnitID", true));
            add(new GroupReportChangeFactsColumn("ReportUnitID_Attribute", false));
            add(new GroupReportChangeFactsColumn("FieldID", GroupReportChangeFactsColumn.NecessityType.FIELD));
            add(new GroupReportChangeFactsColumn(FIELD_GROUP_ID_COLUMN, false));
            add(new GroupReportChangeFactsColumn("TableID", GroupReportChangeFactsColumn.NecessityType.TABLE));
            add(new GroupReportChangeFactsColumn("ColumnID", GroupReportChangeFactsColumn.NecessityType.TABLE));
            add(new GroupReportChangeFactsColumn("RowIndex", GroupReportChangeFactsColumn.NecessityType.TABLE));
        }}, "Dim_");
        this.factsScope = factsScope;
        // The table handler is given this instance, and the package-private queue methods below
        // are how removals reach finishExecution.
        tableHandler = new GroupReportDeleteFactsTableHandler(this);
    }

    @Override
    public void finishExecution() {
        // Whole tables are removed before the queued rows of any value manager are removed.
        for (InstanceDocumentValueManager valueManager : tablesToRemove.keySet()) {
            valueManager.removeTables(tablesToRemove.get(valueManager), true);
        }
        for (Map.Entry<InstanceDocumentValueManager, Map<TableElement, List<Integer>>> valueManagerMapEntry : tableRowsToRemove.entrySet()) {
            for (Map.Entry<TableElement, List<Integer>> tableListEntry : valueManagerMapEntry.getValue().entrySet()) {
                // All queued indices of one table go to removeTableRow in a single call, in the
                // order they were added.
                valueManagerMapEntry.getKey().write().removeTableRow(tableListEntry.getKey(), tableListEntry.getValue());
            }
        }
    }

    void addRowIndexToRemove(final int rowIndex, final TableElement tableElement, final InstanceDocumentValueManager valueManager) {
        // Creates the inner map and list on first use, so that rows for a new value manager or
        // table can be appended directly.
        tableRowsToRemove.computeIfAbsent(valueManager, k -> new HashMap<>());
        Map<TableElement, List<Integer>> tableListMap = tableRowsToRemove.get(valueManager);
        tableListMap.computeIfAbsent(tableElement, k -> new ArrayList<>());
        List<Integer> rowIndices = tableListMap.get(tableElement);
        rowIndices.add(rowIndex);
    }

    void addTableToRemove(final TableElement tableElement, final SummaInstanceDocumentValueManager valueManager) {
        tablesToRemove.computeIfAbsent(valueManager, k -> new HashSet<>());
        tablesToRemove.get(valueManager).add(tableElement);
    }

    @Override
    protected void handleCheckedRow(@NotNull final RowContext<FactsHandler<?>> rowContext) throws LNActionException {
        GroupReportFactsHandler groupReportFactsHandler = (GroupReportFactsHandler) rowContext.getHandler();
        DeleteFactsRowContainer rowContainer = new DeleteFactsRowContainer(rowContext, this, factsScope);
        Collection<AbstractInstanceDocument> reportUnits;

        try {
            // "*" applies the row to every instance document of the handler, built into a set so a
            // document is not handled twice; any other value looks up one document by ID and
            // attribute.
            reportUnits = rowContainer.getReportUnitID() != null && rowContainer.getReportUnitID().equals("*")
                ? IteratorUtil.buildSet(groupReportFactsHandler.getInstanceDocuments())
                : Arrays.asList((AbstractInstanceDocument) findDocumentElement(rowContext, groupReportFactsHandler,
                    rowContainer.getReportUnitID(), rowContainer.getReportUnitIDAttribute()));
        } catch (final LNActionException e) {
            throw wrapException(e);
        }
        // The row container must be set before applyToTable runs in deleteFactsForNodes, because
        // the table handler works from the last container it was given.
        tableHandler.setRowContainer(rowContainer);
        Set<AbstractDOMNode> targetNodes = collectTargetNodes(groupReportFactsHandler.getInstanceDocumentCollection().getOrLoadTaxonomyCache(), rowContainer);
        Set<AbstractDOMNode> additionalTargetNodes = new HashSet<>();

        if (rowContainer.getScope() == DeleteFactsRowContainer.Scope.FIELD_GROUP) {
            addNodesOfFieldGroups(groupReportFactsHandler, additionalTargetNodes, collectFieldGroups(targetNodes), rowContainer);
            // Nodes named directly are removed from the extra set, so each node is handled once,
            // and with drill-down hiding on.
            additionalTargetNodes.removeAll(targetNodes);
        }
        deleteFactsForDocuments(rowContext, reportUnits, targetNodes, additionalTargetNodes, getSelectedDimensions(rowContext, groupReportFactsHandler));
    }


    protected boolean isCorrectHandler(ObjectHandler<?> objectHandler) {
        return objectHandler instanceof GroupReportFactsHandler;
    }

    /**
     * For each report unit the document is started and its value manager handed to the table
     * handler before any node is processed.
     */
    private void deleteFactsForDocuments(RowContext<FactsHandler<?>> rowContext, Collection<AbstractInstanceDocument> reportUnits, Set<AbstractDOMNode> targetNodes,
                                         Set<AbstractDOMNode> additionalTargetNodes, Map<DimensionElement, Set<DimensionElementElement>> dimensionElements) throws LNActionException {

        GroupReportFactsHandler handler = (GroupReportFactsHandler) rowContext.getHandler();
        InstanceDocumentCollection instanceDocumentCollection = handler.getInstanceDocumentCollection();
        Taxonomy taxonomy = handler.getTaxonomy();
        TaxonomyDependencyCache taxonomyDependencyCache = handler.getTaxonomyDependencyCache();

        for (AbstractInstanceDocument instanceDocument : reportUnits) {
            handler.startDocument(instanceDocument);
            SummaInstanceDocumentValueManager valueManager = handler.getValueManager(instanceDocument);
            tableHandler.setValueManager(valueManager);
            // Fresh per document, because which members are unlocked is checked against that
            // document's value manager; both node sets share it.
            Map<DimensionElement, Set<DimensionElementElement>> unlockedDimensionElementElements = new HashMap<>();
            deleteFactsForNodes(targetNodes, true, dimensionElements, handler, instanceDocument, valueManager, unlockedDimensionElementElements);
            deleteFactsForNodes(additionalTargetNodes, false, dimensionElements, handler, instanceDocument, valueManager, unlockedDimensionElementElements);

        }
    }

    /**
     * hideDrillDown is true for directly named nodes and false for the nodes added through their
     * field groups.
     */
    private void deleteFactsForNodes(Set<AbstractDOMNode> targetNodes, boolean hideDrillDown, Map<DimensionElement, Set<DimensionElementElement>> selectedDimensions,
                                     GroupReportFactsHandler handler, AbstractInstanceDocument instanceDocument, SummaInstanceDocumentValueManager valueManager,
                                     Map<DimensionElement, Set<DimensionElementElement>> unlockedDimensionElementElements) throws LNActionException {
        for (AbstractDOMNode targetNode : targetNodes) {
            if (targetNode instanceof ConceptElement) {
                ConceptElement conceptElement = (ConceptElement) targetNode;
                valueManager.deleteFacts(conceptElement, createDimensionElementMap(conceptElement, hideDrillDown, selectedDimensions, valueManager, unlockedDimensionElementElements));
            } else if (targetNode instanceof TableElement) {
                try {
                    tableHandler.applyToTable((TableElement) targetNode);
                } catch (final LNActionException e) {
                    throw wrapException(e);
                }
            }
            // Marks the document modified for every node, including nodes that are neither
            // concepts nor tables.
            handler.markDocumentModified(instanceDocument);
        }
    }

    /**
     * Builds the dimension member filter passed to deleteFacts, one entry per dimension of the
     * concept.
     */
    private Map<DimensionElement, Set<DimensionElementElement>> createDimensionElementMap(ConceptElement conceptElement, boolean hideDrillDown, Map<DimensionElement,
        Set<DimensionElementElement>> selectedDimensions, InstanceDocumentValueManager valueManager, Map<DimensionElement, Set<DimensionElementElement>> unlockedDimensionElementElements) {
        Map<DimensionElement, Set<DimensionElementElement>> conceptDimensionElements = new HashMap<>();
        DimensionElement drillDownDimension = null;
        boolean removeDrillDown = false;
        CubeElement cubeElement = conceptElement.getParentCube();

        if (cubeElement != null) {
            drillDownDimension = cubeElement.getRowDrillDownDimension();
            // The drill-down dimension is only narrowed when the cube has one, hiding is requested
            // and the concept's drill-down is not activated.
            removeDrillDown = drillDownDimension != null && (hideDrillDown && !conceptElement.isDrilldownActivated());
        }

        for (DimensionElement conceptDimension : conceptElement.getDimensionList()) {
            if (conceptDimension.equals(drillDownDimension) && removeDrillDown) {
                // With hiding in effect, only facts on the default member of the drill-down
                // dimension are deleted, leaving drilled-down rows untouched.
                conceptDimensionElements.put(conceptDimension, Collections.singleton(conceptDimension.getDefaultDimensionElementElement()));
            } else {
                Set<DimensionElementElement> unlockedElements = unlockedDimensionElementElements.get(conceptDimension);
                // The unlocked set is computed once per dimension per document, then reused for
                // every later concept sharing that dimension.
                if (unlockedElements == null) {
                    List<DimensionElementElement> availableElements = getAvailableElements(conceptDimension, selectedDimensions);
                    unlockedElements = filterUnlockedElements(availableElements, valueManager);
                    unlockedDimensionElementElements.put(conceptDimension, unlockedElements);
                }
                conceptDimensionElements.put(conceptDimension, unlockedElements);
            }
        }
        return conceptDimensionElements;
    }

    private List<DimensionElementElement> getAvailableElements(DimensionElement conceptElement,
                                                               Map<DimensionElement, Set<DimensionElementElement>> selectedDimensions) {
        Set<DimensionElementElement> selectedElements = selectedDimensions.get(conceptElement);
        // A null or empty selection means no restriction: for example, a dimension with no value
        // in the row yields all of its available members, while a row naming two members yields
        // just those two.
        return selectedElements == null || selectedElements.isEmpty() ? conceptElement.createAvailableDimensionElementElementList()
            : new ArrayList<>(selectedElements);
    }

    private Set<DimensionElementElement> filterUnlockedElements(List<DimensionElementElement> availableElements, InstanceDocumentValueManager valueManager) {
        Set<DimensionElementElement> unlockedElements = new HashSet<>();
        for (DimensionElementElement availableElement : availableElements) {
            // Members locked against CHANGE_FACTS in this document are left out, so their facts
            // survive the deletion.
            if (!valueManager.isElementLockedFor(availableElement, InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked()) {
                unlockedElements.add(availableElement);
            }
        }
        return unlockedElements;
    }

    /**
     * Resolves the row into nodes: a set FieldGroupID takes precedence, then a cell address
     * (tables), then a field pattern. If none of these applies, an empty set is returned without
     * error.
     */
    private Set<AbstractDOMNode> collectTargetNodes(TaxonomyCache taxonomyCache, DeleteFactsRowContainer rowContainer) throws LNActionException {
        Set<AbstractDOMNode> targetNodes = new HashSet<>();
        String identifier;
        try {
            // The identifier is the field ID when the row has a field, otherwise the table ID.
            identifier = rowContainer.hasField() ? rowContainer.getFieldId() : rowContainer.getTableId();
        } catch (final LNActionException e) {
            throw wrapException(e);
        }
        try {
            if (!StringUtil.isEmpty(rowContainer.getFieldGroupId())) {
                addMatchingNodes(taxonomyCache, rowContainer, targetNodes, identifier);
            } else if (rowContainer.hasCellAddress()) {
                Map<String, TableElement> tableElementsMap = taxonomyCache.getIdentifierToTableElementCache();
                // "*" selects every table in the cache; any other value must name one table
                // through getTable.
                if (identifier.equals("*")) {
                    targetNodes.addAll(tableElementsMap.values());
                } else {
                    targetNodes.add(getTable(identifier, tableElementsMap));
                }
            } else if (rowContainer.hasField()) {
                Set<AbstractDOMNode> soonToBeDeletedDomNodes = soonToBeDeletedCache.get(identifier);
                if (soonToBeDeletedDomNodes == null) {
                    soonToBeDeletedDomNodes = new HashSet<>();
                    Iterator<AbstractDOMNode> nodeIterator = ReportUnitDataValidatorUtil.getAllSoonToBeDeletedDomNodes(taxonomyCache,
                        identifier);
                    while (nodeIterator.hasNext()) {
                        soonToBeDeletedDomNodes.add(nodeIterator.next());
                    }
                    soonToBeDeletedCache.put(identifier, soonToBeDeletedDomNodes);
                }
                targetNodes.addAll(soonToBeDeletedDomNodes);
                // targetNodes starts empty, so this throws exactly when the pattern matched no
                // soon-to-be-deleted node.
                if (targetNodes.isEmpty()) {
                    throw LNActionException.createInternalError(UIText.textDE("In der Spalte '%1' konnte kein Element mit dem Muster '%2' gefunden werden!")
                        .param("%1", Text.valueOf("FieldID")).param("%2", Text.valueOf(rowContainer.getFieldId())).build());
                }
            }
        } catch (final LNActionException e) {
            throw wrapException(e);
        }
        return targetNodes;
    }

    private void addMatchingNodes(TaxonomyCache taxonomyCache, DeleteFactsRowContainer rowContainer, Set<AbstractDOMNode> targetNodes, String identifier) throws LNActionException {
        List<AbstractDOMNode> validElements = ReportUnitDataValidatorUtil.getAllElementsWithFieldGroupPattern(taxonomyCache, rowContainer.getFieldGroupId());
        // Maps each node to its complete identifier; table IDs are compared against these values,
        // not against node names.
        Map identifierMap = taxonomyCache.getIdentifierHolderToCompleteIdentifierCacheMap();
        try {
            if (rowContainer.hasCellAddress()) {
                if (identifier.equals("*")) {
                    // With "*" every table in the field group is taken; a single ID takes only the
                    // first table whose complete identifier equals it.
                    targetNodes.addAll(validElements.stream().filter(abstractDOMNode -> abstractDOMNode instanceof TableElement)
                        .collect(Collectors.toList()));
                } else {
                    validElements.stream().filter(abstractDOMNode -> identifier.equals(identifierMap.get(abstractDOMNode)) && abstractDOMNode instanceof TableElement)
                        .findFirst().ifPresent(targetNodes::add);
                }
            } else if (rowContainer.hasField()) {
                Iterator<AbstractDOMNode> abstractDOMNodeIterator = ReportUnitDataValidatorUtil.getAllElementsWithIdentifierPattern
                    (validElements.iterator(), identifier, identifierMap);
                while (abstractDOMNodeIterator.hasNext()) {
                    targetNodes.add(abstractDOMNodeIterator.next());
                }
            }
        } catch (final LNActionException e) {
            throw wrapException(e);
        }

        // Also throws when the row has neither a cell address nor a field, since nothing was added
        // then.
        if (targetNodes.isEmpty()) {
            throw LNActionException.createInternalError(UIText.textDE("Es konnte kein Element mit der Feldgruppe '%1' und der ID '%2' gefunden werden!")
                .param("%1", Text.valueOf(rowContainer.getFieldGroupId())).param("%2", Text.valueOf(identifier)).build());
        }
    }

    private Map<DimensionElement, Set<DimensionElementElement>> getSelectedDimensions(RowContext<FactsHandler<?>> rowContext, GroupReportFactsHandler handler) {
        // Dimension values are read from the row's columns through this adapter, mapped to members
        // via the complete identifier map.
        return ReportUnitDataValidatorUtil.getSelectedDimensionElements(handler.getDimensions(), new ReportUnitDataValidatorUtil.DimensionHandler() {
            @Override
            public boolean containsColumn(String type) {
                // A dimension type is present if a column has exactly that name or that name with
                // "ID" appended; the exact name wins when reading the value.
                return GroupReportDeleteFactsColumnHandler.this.containsColumn(type) ||
                    GroupReportDeleteFactsColumnHandler.this.containsColumn(type + "ID");
            }

            @Override
            public String getStringValue(String type) {
                return GroupReportDeleteFactsColumnHandler.this.containsColumn(type) ? GroupReportDeleteFactsColumnHandler.this.getStringValueFor(type, rowContext) :
                    GroupReportDeleteFactsColumnHandler.this.getStringValueFor(type + "ID", rowContext);
            }
        }, handler.getTaxonomyCache().getIdentifierHolderToCompleteIdentifierCacheMap());
    }

    /**
     * Adds every indexed node of each given field group to allNodes, which the caller later
     * reduces by the directly named nodes.
     */
    private void addNodesOfFieldGroups(GroupReportFactsHandler handler, Set<AbstractDOMNode> allNodes, Set<FieldGroupElement> fieldGroupIds,
                                       DeleteFactsRowContainer rowContainer) {
        Map<FieldGroupElement, List<AbstractDOMNode>> fieldGroupNodeMap = getFieldGroupNodeMap(handler.getTaxonomyCache());
        for (FieldGroupElement fieldGroupId : fieldGroupIds) {
            for (AbstractDOMNode targetNode : fieldGroupNodeMap.get(fieldGroupId)) {
                allNodes.add(targetNode);
            }
        }
    }

    private Map<FieldGroupElement, List<AbstractDOMNode>> getFieldGroupNodeMap(TaxonomyCache taxonomyCache) {
        // Built on the first call from the cache given then, and returned unchanged on later calls
        // whatever cache they pass.
        if (fieldGroupNodes == null) {
            fieldGroupNodes = new HashMap<>();
            List<AbstractDOMNode> fieldGroupNodesList = new ArrayList<>(taxonomyCache.getConceptElementCache());
            // Concept elements and table elements are both indexed, so a field group widens to its
            // fields and its tables.
            indexFieldGroups(fieldGroupNodesList);
            fieldGroupNodesList = new ArrayList<>(taxonomyCache.getIdentifierToTableElementCache().values());
            indexFieldGroups(fieldGroupNodesList);
        }
        return fieldGroupNodes;
    }

    private void indexFieldGroups(List<AbstractDOMNode> fieldGroupNodesList) {
        for (AbstractDOMNode domNode : fieldGroupNodesList) {
            if (domNode instanceof FieldGroupHolder) {
                FieldGroupHolder fieldGroupHolder = (FieldGroupHolder) domNode;
                // Nodes without a field group are not indexed and so cannot be reached through
                // field group widening.
                if (fieldGroupHolder.getFieldGroup() != null) {
                    FieldGroupElement fieldGroupElement = fieldGroupHolder.getFieldGroup();
                    fieldGroupNodes.computeIfAbsent(fieldGroupElement, k -> new ArrayList<>()).add(domNode);
                }
            }
        }
    }

    private Set<FieldGroupElement> collectFieldGroups(Set<AbstractDOMNode> nodes) {
        Set<FieldGroupElement> fieldGroupElements = new HashSet<>();
        // A null node set yields an empty field group set.
        if (nodes != null) {
            for (AbstractDOMNode domNode : nodes) {
                if (domNode instanceof FieldGroupHolder) {
                    FieldGroupElement fieldGroupElement = ((FieldGroupHolder) domNode).getFieldGroup();
                    if (fieldGroupElement != null) {
                        fieldGroupElements.add(fieldGroupElement);
                    }
                }
            }
        }
        return fieldGroupElements;
    }

    // Returns the given exception unchanged.
    private static LNActionException wrapException(LNActionException e) {
        return e;
    }
}
