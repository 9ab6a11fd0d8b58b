/*
 * Gathers taxonomy and instance-document statistics once, in the constructor, and renders them as
 * SimpleTableReport tables. The constructor fills the counters in a fixed order: concept counts
 * give the total that the cube pass needs to derive concepts outside cubes. The set of
 * reconciliation field ids is then handed to each instance document to build its own statistics
 * container. createReportList then emits the per-document table followed by six summary tables,
 * all built only from this stored state. The workspace type chooses which detail-outline columns
 * and rows, and which reconciliation rows, appear.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;

/**
 * Builder for Report Statistics for InstanceDocument and Taxonomy
 */
class StatisticsReportBuilder implements Serializable {

    /**
     * Shared header labels for the two-column summary tables (category, count).
     */
    private final static UIText categoryTitle = UIText.DE("Kategorie");
    private final static UIText countTitle = UIText.DE("Anzahl");

    /**
     * Counters per FieldType, filled by countConceptElements; every concept lands in one of these
     * five, because any other type throws.
     */
    private int positionCount;

    private int fieldCount;
    private int formulaCount;
    private int referenceCount;
    private int sumCount;

    /**
     * Counts concepts whose detail outline is null as well as those explicitly NONE.
     */
    private int noDetailOutlineCount;
    private int singleItemCount;
    private int accountsCount;
    private int accountsWithShareholderIdCount;
    private int valueTransactionCount;
    private int accountsTransactionCount;
    private int singleDocumentCount;

    /**
     * Maps are keyed by identifier, so a repeated identifier keeps only the last count put.
     * HashMap iteration order is unspecified, so the rows built from these maps come out in no
     * defined order.
     */
    private Map<String, Integer> dimensionElementCounts = new HashMap<String, Integer>(); // Counts all Elements for each Dimension
    private Map<String, Integer> cubeConceptCounts = new HashMap<String, Integer>(); // CubeConceptCounts per Cube
    private Map<String, Integer> cubeDimensionCounts = new HashMap<String, Integer>(); // DimensionCounts per Cube
    /**
     * Total concepts minus the concepts found under each cube. For example, 100 concepts and cubes
     * holding 30 and 50 give 20. A concept reached from two cube trees is subtracted once per
     * cube.
     */
    private int conceptsOutsideCubeCount;

    /**
     * ruleCount is always set in collectFieldIds; the two reconciliation counts stay 0 unless the
     * workspace is GROUP_REPORTING.
     */
    private int ruleCount;
    private int reconciliationCount;
    private int pairReconciliationCount;

    /**
     * Only incremented, never reset, so each counts exactly one pass over the container's
     * iterator.
     */
    private int dataSourceCount;
    private int assignmentTableCount;

    /**
     * Insertion order is kept, so the per-document rows follow the order of the container's
     * instance-document iterator; containers that are equal to each other are kept once.
     */
    private Set<InstanceDocumentStatisticsContainer> statisticsContainers = new LinkedHashSet<InstanceDocumentStatisticsContainer>();

    /**
     * Assigned last in the constructor and read only by the report builders, which run after
     * construction.
     */
    private final TaxonomyWorkspaceType workspaceType;

    /**
     * Does all the counting up front, so the report methods only format stored values. The order
     * of the calls matters, because countCubeContents needs the total from countConceptElements
     * and collectStatistics needs the ids from collectFieldIds.
     */
    StatisticsReportBuilder(InstanceDocumentCollection container) {

        // Both taxonomy and cache come from the container. The tree-walking passes use the
        // taxonomy; the concept and cube lists come from the cache.
        Taxonomy taxonomy = container.getOrLoadTaxonomy();
        TaxonomyCache taxonomyCache = container.getOrLoadTaxonomyCache();

        // Collect Information for the simple data started with FieldType and DetailOutline,
        // total Concepts and Facts
        int totalFactsCount = countConceptElements(taxonomyCache);
        // Collect Information for the simple data of Dimensions with the total dimension elements
        countDimensionElements(taxonomy);
        // Collect Information for the simple data of Cubes with concepts and dimension count
        countCubeContents(taxonomyCache, totalFactsCount);
        // Collect Information for the remaining Instance-Documents based Data for FieldRefs and AssignmentTables
        Set<UUID> fieldRefIds = collectFieldIds(container, taxonomy);
        // Collect Data from available Instance Documents
        collectStatistics(container, fieldRefIds);

        // Set only at the end of the constructor, so collectFieldIds, which runs earlier, asks the
        // container for the workspace type instead of reading this field.
        workspaceType = container.getWorkspaceType();
    }

    /**
     * Create a complete Report List
     */
    // Don't need to adapt to E-Balance Functions, this is adapted by the simple table reports,
    // which are returned by the functions called herein
    public List<SimpleTableReport> createReportList() {
        // The per-document table comes first, then the six summary tables in the order
        // buildSummaryReports adds them.
        List<SimpleTableReport> reportList = new ArrayList<SimpleTableReport>();
        reportList.add(buildInstanceDocumentReport()); // WITH FOOTER
        reportList.addAll(buildSummaryReports());

        return reportList;
    }

    /**
     * Walks the cached concept list once. Each concept raises the running total, one FieldType
     * counter and one detail-outline counter, so the returned total equals the list size.
     */
    private int countConceptElements(TaxonomyCache taxonomyCache) {
        List<ConceptElement> conceptElements = taxonomyCache.getConceptElementCache();
        //Check for all Elements FieldType and Detail Outline Types
        int totalFactsCount = 0;
        for (ConceptElement e : conceptElements) {
            totalFactsCount++;
            // A null field type makes this enum switch throw NullPointerException; an unlisted
            // type throws IllegalArgumentException. Either way construction aborts.
            switch (e.getFieldType()) {
                case POSITION:
                    positionCount++;
                    break;
                case FIELD:
                    fieldCount++;
                    break;
                case FORMULA:
                    formulaCount++;
                    break;
                case REFERENCE:
                    referenceCount++;
                    break;
                case SUM:
                    sumCount++;
                    break;
                default:
                    throw new IllegalArgumentException("unknown fieldType!");
            }
            DetailOutlineEnum detailOutline = e.getDetailOutline();
            // A missing detail outline is counted the same as NONE, so the "without detail
            // outline" row covers both.
            if (detailOutline == null) {
                noDetailOutlineCount++;
            } else {
                switch (detailOutline) {
                    case NONE:
                        noDetailOutlineCount++;
                        break;
                    case SINGLE_ITEM:
                        singleItemCount++;
                        break;
                    case ACCOUNTS:
                        accountsCount++;
                        break;
                    case ACCOUNTS_WITH_SHAREHOLDER_ID:
                        accountsWithShareholderIdCount++;
                        break;
                    case VALUE_TRANSACTION:
                        valueTransactionCount++;
                        break;
                    case ACCOUNTS_TRANSACTION:
                        accountsTransactionCount++;
                        break;
                    case SINGLE_DOCUMENT:
                        singleDocumentCount++;
                        break;
                    default:
                        throw new IllegalArgumentException("unknown fieldType!");
                }
            }
        }
        return totalFactsCount;
    }

    /**
     * Builds one entry per dimension. The filter maps a tree node to itself when it is a
     * DimensionElementElement and to null otherwise, and the loop counts what the iterator yields.
     */
    private void countDimensionElements(Taxonomy taxonomy) {
        // Collect Information for the simple data of Dimensions with the total dimension elements
        Set<DimensionElement> dimensionElements = taxonomy.getAllDimensionElements();
        for (DimensionElement d : dimensionElements) {
            IteratorUtil.TypeFilterIterator<DimensionElementElement, AbstractDOMNode> iterator = new IteratorUtil.TypeFilterIterator<DimensionElementElement, AbstractDOMNode>(d.getTreeIterator()) {
                @Override
                public DimensionElementElement filter(AbstractDOMNode node) {
                    if (node instanceof DimensionElementElement) {
                        return (DimensionElementElement) node;
                    } else {
                        return null;
                    }
                }
            };
            // Only the number of elements is needed, so the yielded nodes are discarded.
            int count = 0;
            while (iterator.hasNext()) {
                iterator.next();
                count++;
            }
            dimensionElementCounts.put(d.getIdentifier(), count);
        }
    }

    // Collect Information for the simple data of Cubes with concepts and dimension count
    private void countCubeContents(TaxonomyCache taxonomyCache, int totalFactsCount) {
        // Concept counts come from walking each cube's tree; the dimension count is the size of
        // its dimension list.
        List<CubeElement> cubeElements = taxonomyCache.getCubeElementCache();
        // Starts from the total of countConceptElements and subtracts each cube's concept count
        // below. Because of this, that method must run first.
        conceptsOutsideCubeCount = totalFactsCount;
        for (CubeElement c : cubeElements) {
            IteratorUtil.TypeFilterIterator<ConceptElement, AbstractDOMNode> conceptIterator = new IteratorUtil.TypeFilterIterator<ConceptElement, AbstractDOMNode>(c.getTreeIterator()) {
                @Override
                public ConceptElement filter(AbstractDOMNode node) {
                    if (node instanceof ConceptElement) {
                        return (ConceptElement) node;
                    } else {
                        return null;
                    }
                }
            };
            int count = 0;
            while (conceptIterator.hasNext()) {
                conceptIterator.next();
                count++;
            }
            cubeConceptCounts.put(c.getIdentifier(), count);
            // No tree walk here: the dimension count is the size of the cube's dimension list.
            int dimensionCount = c.getDimensionList().size();
            cubeDimensionCounts.put(c.getIdentifier(), dimensionCount);
            conceptsOutsideCubeCount -= count;
        }
    }

    /**
     * Does three jobs and returns the field-id set. It counts rule elements, collects the concept
     * ids used by reconciliations (group reporting only), and counts assignment tables and data
     * sources.
     */
    private Set<UUID> collectFieldIds(InstanceDocumentCollection container, Taxonomy taxonomy) {
        // TODO: reimplement this using TaxonomyCache?
        // Now get all FieldRefs (and IC-Numbers) for this view
        Queue<AbstractDOMNode> ruleQueue = new ArrayDeque<AbstractDOMNode>(taxonomy.<RuleRootElement>getChildByClassType(RuleRootElement.class).getChildren());
        // Breadth-first walk below the rule root. Every polled node has its children queued, so
        // rules nested under any node are counted. The root itself is never polled.
        ruleCount = 0;
        while (!ruleQueue.isEmpty()) {
            AbstractDOMNode node = ruleQueue.poll();
            if (node instanceof RuleElement) {
                ruleCount++;
            }
            ruleQueue.addAll(node.getChildren());
        }
        // Reset here, so for workspace types other than GROUP_REPORTING both counts stay 0 and the
        // returned set stays empty.
        reconciliationCount = 0;
        pairReconciliationCount = 0;
        Set<UUID> fieldRefIds = new HashSet<UUID>();
        // Uses the container directly, because the workspaceType field is assigned only after this
        // method returns.
        if (container.getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING) {
            // Collect the field ids referenced by reconciliations and pair reconciliations
            ReconciliationRootElement reconciliationRoot = taxonomy.getReconciliationRoot();
            Iterator<ReconciliationElement> reconciliationIterator = reconciliationRoot.getReconciliations();
            // Both iterators are taken up front and drained one after the other; ids from both
            // kinds go into the same set.
            Iterator<PairRelationshipReconciliationElement> pairReconciliationIterator = reconciliationRoot.getPairReconciliations();
            while (reconciliationIterator.hasNext()) {
                ReconciliationElement e = reconciliationIterator.next();
                reconciliationCount++;
                List<ConceptElement> receiver = e.getReceiverFields();
                List<ConceptElement> supplier = e.getSupplierFields();
                // Receiver and supplier ids share one HashSet, so a concept used in several
                // reconciliations contributes one id.
                for (ConceptElement c : receiver) {
                    fieldRefIds.add(c.getElementID());
                }
                for (ConceptElement c : supplier) {
                    fieldRefIds.add(c.getElementID());
                }
            }
            while (pairReconciliationIterator.hasNext()) {
                PairRelationshipReconciliationElement e = pairReconciliationIterator.next();
                pairReconciliationCount++;
                List<ConceptElement> pairs = e.getPairFields();
                for (ConceptElement c : pairs) {
                    fieldRefIds.add(c.getElementID());
                }
            }
        }

        // Only the number of assignment tables and data sources matters; the items themselves are
        // discarded.
        Iterator<?> assignmentTableIterator = container.getAssignmentTableIterator();
        while (assignmentTableIterator.hasNext()) {
            assignmentTableIterator.next();
            assignmentTableCount++;
        }

        Iterator<?> dataSourceIterator = container.getDataSourceIterator();
        while (dataSourceIterator.hasNext()) {
            dataSourceIterator.next();
            dataSourceCount++;
        }

        return fieldRefIds;
    }

    /**
     * Each instance document builds its own statistics container from the shared field-id set. The
     * containers are later read in insertion order to form the table rows.
     */
    private void collectStatistics(InstanceDocumentCollection container, Set<UUID> fieldRefIds) {
        Iterator<AbstractInstanceDocument> instanceDocumentIterator = container.getInstanceDocumentIterator();
        while (instanceDocumentIterator.hasNext()) {
            AbstractInstanceDocument doc = instanceDocumentIterator.next();
            InstanceDocumentStatisticsContainer statisticsContainer = doc.createStatisticsContainer(fieldRefIds);
            statisticsContainers.add(statisticsContainer);
        }
    }

    /**
     * Builds a two-level header, where each column gets a group label and a column label, then one
     * row per document and a final sum row. Each row must add its values in exactly the column
     * order set up here, in both workspace branches. So a new column needs a matching addValue at
     * the same position.
     */
    private SimpleTableReport buildInstanceDocumentReport() {
        SimpleTableReport report = new SimpleTableReport();
        UIText indXText = UIText.DE("#");
        UIText reportingUnit = UIText.DE("Berichtseinheit");
        UIText valuesText = UIText.DE("Feldwerte");
        UIText dataSetsText = UIText.DE("Datensätze in Detailaufrissen");
        Data singleItemText = DetailOutlineEnum.SINGLE_ITEM.getNameData();
        Data accountsText = DetailOutlineEnum.ACCOUNTS.getNameData();
        Data accountsWithShareholderIdText = DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID.getNameData();
        Data valuePerTransactionText = DetailOutlineEnum.VALUE_TRANSACTION.getNameData();
        Data accountsTransactionText = DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData();
        Data singleDocumentText = DetailOutlineEnum.SINGLE_DOCUMENT.getNameData();
        UIText sumText = UIText.DE("Summe");
        UIText dataSetsInICText = UIText.DE("Datensätze in IC-Abstimmung");
        UIText dataSourceText = UIText.DE("Anzahl Datenquellen");
        UIText userText = UIText.DE("Anzahl Nutzer");
        UIText usersEditorText = UIText.DE("Bearbeiter");
        UIText usersWatcherText = UIText.DE("Beobachter");


        // Columns without a group label use Text.NIL in the group slot. Only the index column
        // passes true as the last argument.
        report.addColumn((byte) 1, new Data[]{Text.NIL, indXText}, true);
        report.addColumn((byte) 1, new Data[]{Text.NIL, reportingUnit}, false);
        report.addColumn((byte) 1, new Data[]{Text.NIL, valuesText}, false);

        // E_BALANCE shows three detail-outline columns (accounts, accounts with shareholder ID,
        // sum). Other workspaces show six detail-outline columns plus a reconciliation column.
        boolean handleTransparencyDataAsEBalance = workspaceType == TaxonomyWorkspaceType.E_BALANCE;
        if (handleTransparencyDataAsEBalance) {
            // The 3 here matches the three columns under the shared data-set label. Likewise the 6
            // in the other branch and the 2 for the user columns match their group sizes.
            report.addColumn((byte) 1, new Data[]{dataSetsText, accountsText}, new int[]{3, 1}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, accountsWithShareholderIdText}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, sumText}, false);
        } else {
            report.addColumn((byte) 1, new Data[]{dataSetsText, singleItemText}, new int[]{6, 1}, false, true);
            report.addColumn((byte) 1, new Data[]{dataSetsText, accountsText}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, valuePerTransactionText}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, accountsTransactionText}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, singleDocumentText}, false);
            report.addColumn((byte) 1, new Data[]{dataSetsText, sumText}, false);

            // The reconciliation column exists only outside E_BALANCE, matching the extra value
            // added to each row in that branch.
            report.addColumn((byte) 1, new Data[]{null, dataSetsInICText}, false);
        }
        report.addColumn((byte) 1, new Data[]{null, dataSourceText}, false);
        report.addColumn((byte) 1, new Data[]{userText, usersEditorText}, new int[]{2, 1}, false);
        report.addColumn((byte) 1, new Data[]{userText, usersWatcherText}, false);

        // ROW
        for (InstanceDocumentStatisticsContainer statisticsContainer : statisticsContainers) {
            SimpleTableReport.Row row = report.addRow();
            row.addRowIndex();
            row.addValue(statisticsContainer.getInstanceDocumentName());
            row.addValue(new NaturalFormattedNumber(statisticsContainer.getFilledFieldValues(), true));
            // Same branch test as the header, so the number and order of values match the columns.
            // In E_BALANCE the accounts column reads getEntriesWithValuePerAccount, as it does in
            // the other branch.
            if (handleTransparencyDataAsEBalance) {
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithValuePerAccount(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithAccountWithShareholderID(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getSumEntriesWithDetailOutline(), true));
            } else {
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithSingleItem(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithValuePerAccount(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithValuePerTransaction(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithValuePerAccountPerTransaction(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesWithSingleDocument(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getSumEntriesWithDetailOutline(), true));
                row.addValue(new NaturalFormattedNumber(statisticsContainer.getEntriesInReconciliation(), true));
            }
            // These three values are added in both branches, matching the data-source and user
            // columns added after the branch.
            row.addValue(new NaturalFormattedNumber(statisticsContainer.getCountDataSources(), true));
            row.addValue(new NaturalFormattedNumber(statisticsContainer.getCountEditorUsers(), true));
            row.addValue(new NaturalFormattedNumber(statisticsContainer.getCountWatcherUsers(), true));
        }
        // Added after every document row, so it comes last in the table.
        report.addSumRow();
        return report;
    }

    /**
     * Create list of Simple Tables for summary statistics
     *
     * @return List with 6 Reports
     */
    private List<SimpleTableReport> buildSummaryReports() {
        // Six tables in fixed order: field types, detail outlines, concepts per cube, dimensions
        // per cube, elements per dimension, miscellaneous.
        List<SimpleTableReport> reports = new ArrayList<SimpleTableReport>();
        reports.add(buildFieldTypeReport());
        reports.add(buildDetailOutlineReport());

        reports.add(buildCubeReport());
        reports.add(buildCubeDimensionReport());
        reports.add(buildDimensionElementReport());
        reports.add(buildMiscReport());
        return reports;
    }

    /**
     * One row per FieldType, five in all. Each row shows the type's name with its default symbol,
     * followed by the matching counter from countConceptElements.
     */
    private SimpleTableReport buildFieldTypeReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.setHeadLine(UIText.DE("Felder je Feldtyp"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        final SimpleTableReport.Row row1 = report.addRow();
        row1.addValue(FieldType.POSITION.getNameData(), FieldType.POSITION.getSymbol(FieldType.POSITION.getDefaultSymbol()), null);
        row1.addValue(new NaturalFormattedNumber(positionCount, true));
        final SimpleTableReport.Row row2 = report.addRow();
        row2.addValue(FieldType.FIELD.getNameData(), FieldType.FIELD.getSymbol(FieldType.FIELD.getDefaultSymbol()), null);
        row2.addValue(new NaturalFormattedNumber(fieldCount, true));
        final SimpleTableReport.Row row3 = report.addRow();
        row3.addValue(FieldType.FORMULA.getNameData(), FieldType.FORMULA.getSymbol(FieldType.FORMULA.getDefaultSymbol()), null);
        row3.addValue(new NaturalFormattedNumber(formulaCount, true));
        final SimpleTableReport.Row row4 = report.addRow();
        row4.addValue(FieldType.REFERENCE.getNameData(), FieldType.REFERENCE.getSymbol(FieldType.REFERENCE.getDefaultSymbol()), null);
        row4.addValue(new NaturalFormattedNumber(referenceCount, true));
        final SimpleTableReport.Row row5 = report.addRow();
        row5.addValue(FieldType.SUM.getNameData(), FieldType.SUM.getSymbol(FieldType.SUM.getDefaultSymbol()), null);
        row5.addValue(new NaturalFormattedNumber(sumCount, true));
        report.addSumRow();
        return report;
    }

    private SimpleTableReport buildDetailOutlineReport() {
        SimpleTableReport report = new SimpleTableReport();
        // All detail-outline counters are filled regardless of workspace; this method only chooses
        // which of them to show.
        report.setHeadLine(UIText.DE("Felder je Detailaufrissart"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        boolean handleTransparencyDataAsEBalance = workspaceType == TaxonomyWorkspaceType.E_BALANCE;
        // E_BALANCE shows the none, accounts and accounts-with-shareholder-ID rows. Other
        // workspaces show the other six kinds and leave out the shareholder row.
        if (handleTransparencyDataAsEBalance) {
            addNoDetailOutlineRow(report);
            addAccountsRow(report);
            addAccountsWithShareholderRow(report);
        } else {
            addNoDetailOutlineRow(report);
            addSingleItemRow(report);
            addAccountsRow(report);
            addValueTransactionRow(report);
            addAccountsTransactionRow(report);
            addSingleDocumentRow(report);
        }
        report.addSumRow();
        return report;
    }

    /**
     * The no-outline row uses a grey square; every detail-outline kind row below uses a blue one.
     */
    private void addNoDetailOutlineRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(UIText.DE("Felder ohne Detailaufriss"), Symbol.SQUARE_GREY_16, null);
        row.addValue(new NaturalFormattedNumber(noDetailOutlineCount, true));
    }

    private void addAccountsWithShareholderRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(accountsWithShareholderIdCount, true));
    }

    private void addSingleDocumentRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.SINGLE_DOCUMENT.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(singleDocumentCount, true));
    }

    private void addAccountsTransactionRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(accountsTransactionCount, true));
    }

    private void addValueTransactionRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.VALUE_TRANSACTION.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(valueTransactionCount, true));
    }

    private void addAccountsRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.ACCOUNTS.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(accountsCount, true));
    }

    private void addSingleItemRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        row.addValue(DetailOutlineEnum.SINGLE_ITEM.getNameData(), Symbol.SQUARE_BLUE_16, null);
        row.addValue(new NaturalFormattedNumber(singleItemCount, true));
    }

    /**
     * The outside-cubes row comes first. The per-cube rows follow in HashMap order, labelled by
     * cube identifier.
     */
    private SimpleTableReport buildCubeReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.setHeadLine(UIText.DE("Felder je Cube"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        final SimpleTableReport.Row outsideCubesRow = report.addRow();
        outsideCubesRow.addValue(UIText.DE("außerhalb von Cubes"), Symbol.CLIP_16, null);
        outsideCubesRow.addValue(new NaturalFormattedNumber(conceptsOutsideCubeCount, true));
        for (Map.Entry<String, Integer> cube : cubeConceptCounts.entrySet()) {
            SimpleTableReport.Row row = report.addRow();
            row.addValue(cube.getKey(), Symbol.BII_CUBES_BLUE, null);
            row.addValue(new NaturalFormattedNumber(cube.getValue().intValue(), true));
        }
        report.addSumRow();
        return report;
    }

    /**
     * One row per cube with the size of its dimension list; the row order follows the HashMap.
     */
    private SimpleTableReport buildCubeDimensionReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.setHeadLine(UIText.DE("Dimensionen je Cube"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        for (Map.Entry<String, Integer> cube : cubeDimensionCounts.entrySet()) {
            SimpleTableReport.Row row = report.addRow();
            row.addValue(cube.getKey(), Symbol.BII_CUBES_BLUE, null);
            row.addValue(new NaturalFormattedNumber(cube.getValue().intValue(), true));
        }
        report.addSumRow();
        return report;
    }

    /**
     * One row per dimension identifier with its counted DimensionElementElement nodes; the row
     * order follows the HashMap.
     */
    private SimpleTableReport buildDimensionElementReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.setHeadLine(UIText.DE("Dimensionselemente je Dimension"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        for (Map.Entry<String, Integer> dimension : dimensionElementCounts.entrySet()) {
            SimpleTableReport.Row row = report.addRow();
            row.addValue(dimension.getKey(), Symbol.BII_CUBES_BLUE, null);
            row.addValue(new NaturalFormattedNumber(dimension.getValue().intValue(), true));
        }
        report.addSumRow();
        return report;
    }

    /**
     * The rules row always appears. The reconciliation and pair rows are left out only for
     * E_BALANCE, so other non-group workspaces show them as 0. Assignment tables and data sources
     * follow.
     */
    private SimpleTableReport buildMiscReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.setHeadLine(UIText.DE("Sonstiges"));
        report.addColumn((byte) 1, new Data[]{categoryTitle}, false);
        report.addColumn((byte) 1, new Data[]{countTitle}, false);
        final SimpleTableReport.Row row1 = report.addRow();
        row1.addValue(UIText.DE("Regeln"), Symbol.SCALES, null);
        row1.addValue(new NaturalFormattedNumber(ruleCount, true));
        if (workspaceType != TaxonomyWorkspaceType.E_BALANCE) {
            final SimpleTableReport.Row row2 = report.addRow();
            row2.addValue(UIText.DE("Leistungsbeziehungen"), Symbol.ARROW_LEFT_RIGHT_BLUE_16, null);
            row2.addValue(new NaturalFormattedNumber(reconciliationCount, true));
            final SimpleTableReport.Row row3 = report.addRow();
            row3.addValue(UIText.DE("Paarkombinationen"), Symbol.MEETING_16, null);
            row3.addValue(new NaturalFormattedNumber(pairReconciliationCount, true));
        }
        final SimpleTableReport.Row row4 = report.addRow();
        row4.addValue(UIText.DE("Anzahl Zuordnungstabellen"), Symbol.ASSIGNMENTTABLE_16, null);
        row4.addValue(new NaturalFormattedNumber(assignmentTableCount, true));
        final SimpleTableReport.Row row5 = report.addRow();
        row5.addValue(UIText.DE("Anzahl Datenquellen"), Symbol.SUSAPARSER_16, null);
        row5.addValue(new NaturalFormattedNumber(dataSourceCount, true));
        report.addSumRow();
        return report;
    }
}
