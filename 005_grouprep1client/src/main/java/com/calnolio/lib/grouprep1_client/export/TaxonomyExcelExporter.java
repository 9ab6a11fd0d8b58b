/*
 * Gathers the values of several instance documents of one taxonomy and writes them, with a summary
 * sheet, into an Excel file. The constructor takes the parent collection, revision numbers and
 * workspace type from the section model. export then loads the taxonomy and collects dimensions
 * from every cube. For each view it walks all concept and table elements, appending rows to
 * exportRows while tracking the deepest concept nesting. That depth, the dimensions and the rows
 * then shape ExcelExportTableModel. Because dimensions and exportRows are fields that export only
 * appends to, a second call on the same instance would add to the first call's rows.
 */
package com.calnolio.lib.grouprep1_client.export;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractTaxonomyDashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelVersion;

/**
 * Exports the values of the given instance documents of a taxonomy into an Excel file.
 */
class TaxonomyExcelExporter {

    private final UIContext uiContext;
    private final File outputFile;
    private final ExcelVersion excelVersion;
    private final boolean skipEmptyFields;
    private final boolean includeCalculatedFields;
    private final TaxonomyWorkspaceType workspaceType;
    private final IdentifiableView parentCollection;
    /**
     * Only passed through to the summary sheet.
     */
    private final Map<Long, String> revisionNumbers;
    private final List<IdentifiableView> views = new ArrayList<>();
    /**
     * Collected across all cubes and views; becomes the dimension columns of the values sheet.
     */
    private final Set<DimensionElement> dimensions = new HashSet<>();
    private final List<ExcelExportRowForInstanceDocument> exportRows = new ArrayList<>();

    TaxonomyExcelExporter(UIContext uiContext, DPSectionModel sectionModel, List<IdentifiableView> views, File outputFile, ExcelVersion excelVersion,
                          boolean skipEmptyFields, boolean includeCalculatedFields) {
        this.uiContext = uiContext;
        this.skipEmptyFields = skipEmptyFields;
        this.includeCalculatedFields = includeCalculatedFields;
        // The section model must hold the parent collection, the revision number map and the
        // workspace type under these keys. Each cast throws ClassCastException if the stored
        // object is not of the cast type.
        this.parentCollection = (IdentifiableView) sectionModel.get("parentCollection");
        this.revisionNumbers = (Map<Long, String>) sectionModel.get("revisionNumberMap");
        this.views.addAll(views);
        this.outputFile = outputFile;
        this.excelVersion = excelVersion;
        this.workspaceType = (TaxonomyWorkspaceType) sectionModel.get("taxonomyWorkspaceType");
    }

    void export() throws ExcelException {
        // The taxonomy is fetched once for the parent collection and reused for every view.
        Taxonomy taxonomy = TaxonomyUserActionUtil.getTaxonomy(uiContext, parentCollection.getObjectID(), workspaceType);
        taxonomy.setLanguageFromProperties(uiContext);
        // Only concept and table elements are requested; the loop below rejects any other class.
        List<AbstractTaxonomyDashboardComponentElement> exportableElements = taxonomy
                .getAllElements(taxonomy, ConceptElement.class, TableElement.class);

        // Starting at 1 keeps at least one Level column even when no concept rows are exported.
        int maxLevelDepth = 1; // order of levels is reversed (highest is "Level 0", lowest is "Level 1", etc.)
        // Dimensions come from every cube of the taxonomy, not only from cubes that produce rows,
        // so the values sheet may carry dimension columns without values.
        collectDimensions(taxonomy.getAllCubeElements());
        // One map instance is shared by every view and concept element handed to the value
        // manager.
        Map<UUID, AbstractDOMNode> uiUUIDToDOMNodeMap = new HashMap<UUID, AbstractDOMNode>();
        for (IdentifiableView view : views) {
            // A new value manager is created per view, reading the values for that view's object
            // ID.
            SummaInstanceDocumentValueManager valueManager = createValueManager(view.getObjectID(), taxonomy);
            for (AbstractTaxonomyDashboardComponentElement element : exportableElements) {
                if (element instanceof TableElement) {
                    exportTableRows(taxonomy, view, valueManager, (TableElement) element);
                } else if (element instanceof ConceptElement) {
                    // The returned depth replaces the running maximum, so after the loops it
                    // covers the deepest exported concept of any view.
                    maxLevelDepth = exportConceptRows(taxonomy, uiUUIDToDOMNodeMap, view, (ConceptElement) element, valueManager, maxLevelDepth);
                } else {
                    throw new IllegalStateException("snh: unsupported class " + (element == null ? null : element.getClass()));
                }
            }
        }

        // The summary sheet comes first and the values sheet second in the array passed to the
        // exporter.
        ExportSummaryTable exportSummaryTable = new ExportSummaryTable(parentCollection, views, revisionNumbers);
        ExcelExportTableModel exportValuesTable = new ExcelExportTableModel(maxLevelDepth, dimensions, exportRows, workspaceType);
        ExcelExporter excelExporter = ExcelExporter.createExporter(excelVersion, true);
        excelExporter.execute(new ExcelExportObject[]{exportSummaryTable, exportValuesTable}, outputFile, false, true);
    }

    private void collectDimensions(List<CubeElement> cubeElements) {
        for (CubeElement cubeElement : cubeElements) {
            dimensions.addAll(cubeElement.getDimensionList());
        }
    }

    private void exportTableRows(Taxonomy taxonomy, IdentifiableView view, InstanceDocumentValueManager valueManager, TableElement tableElement) {
        TaxonomyContainerElement container = findContainer(tableElement);
        exportRows.addAll(valueManager.fillTableExcelRows(tableElement, taxonomy, () -> view, container));
    }

    private int exportConceptRows(Taxonomy taxonomy, Map<UUID, AbstractDOMNode> uiUUIDToDOMNodeMap, IdentifiableView view, ConceptElement element,
                                   InstanceDocumentValueManager valueManager, int maxLevelDepth) {
        // Empty fields are dropped only when skipEmptyFields is set. The depth comes back
        // unchanged, so a skipped field does not widen the Level columns.
        if (valueManager.read().isEmpty(InstanceDocumentValueManager.createFieldKey(element)) && skipEmptyFields) {
            return maxLevelDepth;
        }

        TaxonomyContainerElement container = findContainer(element);

        CubeElement parentCube = null;
        List<ConceptElement> reportingSequence = new ArrayList<>();

        if (element.getParentCube() != null) {
            parentCube = element.getParentCube();
        }

        // The sequence starts with the concept itself and climbs through consecutive
        // ConceptElement ancestors, stopping at the first parent of another type. Example: a
        // concept under two nested concepts below a non-concept node gives a sequence of three,
        // raising maxLevelDepth to at least 3.
        reportingSequence.add(element);
        AbstractDOMNode parentNode = element.getParent();
        while (parentNode != null && parentNode instanceof ConceptElement) {
            reportingSequence.add((ConceptElement) parentNode);
            parentNode = parentNode.getParent();
        }
        maxLevelDepth = Math.max(maxLevelDepth, reportingSequence.size());

        List<ExcelExportRowForInstanceDocument> rows = new ArrayList<>(
                valueManager.getFieldExcelExportRows(element, taxonomy, uiUUIDToDOMNodeMap, () -> view, container, parentCube, reportingSequence, skipEmptyFields));
        if (!element.getDimensionList().isEmpty() && includeCalculatedFields) {
            // do not call this method if element is an undimensioned field or if we don't need calculated fields
            rows.addAll(valueManager.getCalculatedFieldExcelExportRows(element, taxonomy, uiUUIDToDOMNodeMap, () -> view, container, parentCube, reportingSequence,
                    skipEmptyFields));
        }

        // Field types are set on the calculated rows as well, since both lists are merged first;
        // table rows never pass through here.
        setFieldTypes(element, rows);
        exportRows.addAll(rows);

        return maxLevelDepth;
    }

    /**
     * The label is the same for every row of one concept. POSITION shows as ITEM and other types
     * by enum name, with " (no aggregation)" appended when aggregation is NONE, so POSITION with
     * NONE yields "ITEM (no aggregation)".
     */
    private void setFieldTypes(ConceptElement conceptElement, List<ExcelExportRowForInstanceDocument> rows) {
        for (ExcelExportRowForInstanceDocument row : rows) {
            StringBuilder fieldType = new StringBuilder();
            if (conceptElement.getFieldType().equals(FieldType.POSITION)) {
                fieldType.append("ITEM");
            } else {
                fieldType.append(conceptElement.getFieldType().name());
            }
            if (conceptElement.getAggregationType() == AggregationType.NONE) {
                fieldType.append(" (no aggregation)");
            }
            row.setFieldType(fieldType.toString());
        }
    }

    /**
     * The search starts at the node's parent, so the node itself is never returned. A node with no
     * container ancestor ends in an IllegalStateException that aborts the export.
     */
    private TaxonomyContainerElement findContainer(AbstractDOMNode node) {
        AbstractDOMNode parentNode = node.getParent();
        while (null != parentNode) {
            if (parentNode instanceof TaxonomyContainerElement) {
                return (TaxonomyContainerElement) parentNode;
            }
            parentNode = parentNode.getParent();
        }
        throw new IllegalStateException("snh - cannot find container as parent!");
    }

    /**
     * Wraps ServerAccessException in ExcelException so that export declares a single checked
     * exception.
     */
    private SummaInstanceDocumentValueManager createValueManager(long objectID, Taxonomy taxonomy) throws ExcelException {
        try {
            return TaxonomyUserActionUtil.createValueManager(uiContext, new IdentifiableView(objectID), taxonomy, true, true);
        } catch (ServerAccessException e) {
            throw new ExcelException(e);
        }
    }
}
