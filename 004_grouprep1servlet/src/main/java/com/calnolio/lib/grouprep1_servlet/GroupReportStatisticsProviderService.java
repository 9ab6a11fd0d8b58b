/*
 * Collects usage statistics for group reporting. generateStatistics returns a map whose only key,
 * GROUP_REPORT, holds a map whose DATA_FILES entry is a list with one map per instance document
 * collection of the GROUP_REPORTING workspace. Each per-collection map holds the collection name,
 * report-unit figures aggregated document by document, a copy of the taxonomy statistics,
 * aggregated assignment-table figures, the reconciliation cache item count and the number of
 * currencies. The aggregation helpers receive a mutable map from collectCollectionStats and fold
 * each item into it with Map.merge.
 */
package com.calnolio.lib.grouprep1_servlet;

import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.servlet.communication.imdb.servlet.misc.StatisticsProviderService;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupReportStatisticsProviderService implements StatisticsProviderService {
    public static final String GROUP_REPORT = "GroupReport";
    public static final String DATA_FILES = "dataFiles";
    public static final String REPORT_UNITS = "reportUnits";
    public static final String COUNT = "count";
    public static final String VALUE_ENTRIES_COUNT = "valueEntriesCount";
    public static final String MAX_VALUE_ENTRIES_COUNT = "maxValueEntriesCount";
    public static final String TABLE_ROW_COUNT = "tableRowCount";
    public static final String MAX_TABLE_ROW_COUNT = "maxTableRowCount";
    public static final String USER_COUNT = "userCount";
    public static final String NAME = "name";
    public static final String TAXONOMY = "taxonomy";
    public static final String ASSIGNMENT_TABLES = "assignmentTables";
    public static final String ASSIGNMENT_COUNT = "assignmentCount";
    public static final String MAX_ASSIGNMENT_COUNT = "maxAssignmentCount";
    public static final String RECONCILIATION_ITEM_COUNT = "reconciliationItemCount";
    public static final String CURRENCY_COUNT = "currencyCount";

    @Override
    public Map<String, Object> generateStatistics() {
        Map<String, Object> groupReportMap = new HashMap<>();
        groupReportMap.put(DATA_FILES, collectCollections());
        Map<String, Object> out = new HashMap<>();
        out.put(GROUP_REPORT, groupReportMap);
        return out;
    }

    private List<Map<String, Object>> collectCollections() {
        List<Map<String, Object>> out = new ArrayList<>();
        // Only collections of the GROUP_REPORTING workspace are visited. The list keeps the
        // iterator's order and is empty when there are no such collections.
        SummaRoot.current().getSubModelRoot(TaxonomyManager.class).getAllInstanceDocumentCollectionIterator(TaxonomyWorkspaceType.GROUP_REPORTING).forEachRemaining(collection ->
                out.add(collectCollectionStats(collection))
        );
        return out;
    }

    private Map<String, Object> collectCollectionStats(InstanceDocumentCollection collection) {
        Map<String, Object> out = new HashMap<>();
        out.put(NAME, collection.getName().stringValue());

        // For a collection without documents this map stays empty, because no key is written until
        // the first document is merged. Readers therefore see missing keys rather than zeros.
        Map<String, Integer> reportUnits = new HashMap<>();
        collection.getInstanceDocumentIterator().forEachRemaining(document ->
                addDocumentStats(document, reportUnits)
        );
        out.put(REPORT_UNITS, reportUnits);

        // The stats are copied into a new HashMap, so the result does not share the map object
        // that getTaxonomyStats returns.
        out.put(TAXONOMY, new HashMap<>(collection.getTaxonomyStats()));

        Map<String, Integer> assignmentTableMap = new HashMap<>();
        collection.getAssignmentTableIterator().forEachRemaining(table ->
                addAssignmentTableStats(table, assignmentTableMap)
        );
        out.put(ASSIGNMENT_TABLES, assignmentTableMap);

        out.put(RECONCILIATION_ITEM_COUNT, collection.getReconciliationCacheItemCount());
        out.put(CURRENCY_COUNT, collection.getCurrencies().size());
        return out;
    }

    /**
     * Uses the same fold as addDocumentStats: COUNT grows by one per table, ASSIGNMENT_COUNT sums,
     * and MAX_ASSIGNMENT_COUNT keeps the largest. For example, tables with 4 and 9 assignments
     * give count 2, assignmentCount 13 and maxAssignmentCount 9.
     */
    private void addAssignmentTableStats(InstanceDocumentAssignmentTable table, Map<String, Integer> assignmentTableMap) {
        assignmentTableMap.merge(COUNT, 1, Integer::sum);
        assignmentTableMap.merge(ASSIGNMENT_COUNT, table.getAssignmentCount(), Integer::sum);
        assignmentTableMap.merge(MAX_ASSIGNMENT_COUNT, table.getAssignmentCount(), Integer::max);
    }

    private void addDocumentStats(AbstractInstanceDocument document, Map<String, Integer> reportUnits) {
        // merge stores the value when the key is absent and otherwise combines it with the stored
        // one. For documents with 3 and 5 value entries, COUNT becomes 2, VALUE_ENTRIES_COUNT 8
        // and MAX_VALUE_ENTRIES_COUNT 5.
        reportUnits.merge(COUNT, 1, Integer::sum);
        // The count is computed once and reused for both the sum and the max.
        int valueEntryCount = document.calcValueEntryCount();
        reportUnits.merge(VALUE_ENTRIES_COUNT, valueEntryCount, Integer::sum);
        reportUnits.merge(MAX_VALUE_ENTRIES_COUNT, valueEntryCount, Integer::max);
        reportUnits.merge(TABLE_ROW_COUNT, document.getTableValueEntryCount(), Integer::sum);
        reportUnits.merge(MAX_TABLE_ROW_COUNT, document.getTableValueEntryCount(), Integer::max);
        reportUnits.merge(USER_COUNT, countDocumentUsers(document), Integer::sum);
    }

    /**
     * Adds the sizes of six user lists: APPROVE, SEND and COLLECT tasks, each with EDITOR and
     * WATCHER. Sizes are added rather than distinct users counted, so a user who appears in two of
     * the lists counts twice.
     */
    private int countDocumentUsers(AbstractInstanceDocument document) {
        return
                document.getUsers(
                        UserTaskType.APPROVE,
                        UserType.EDITOR
                ).size() +
                document.getUsers(
                        UserTaskType.APPROVE,
                        UserType.WATCHER
                ).size() +
                document.getUsers(
                        UserTaskType.SEND,
                        UserType.EDITOR
                ).size() +
                document.getUsers(
                        UserTaskType.SEND,
                        UserType.WATCHER
                ).size() +
                document.getUsers(
                        UserTaskType.COLLECT,
                        UserType.EDITOR
                ).size() +
                document.getUsers(
                        UserTaskType.COLLECT,
                        UserType.WATCHER
                ).size();
    }
}
