/*
 * Navigates instance-document hierarchies and builds a per-document state report from them. The
 * lookup helpers walk up the parent chain to the nearest collection or folder. The iterator
 * helpers walk down a subtree, built by createHierarchyTree, and keep only elements of one type.
 * createStateReport adds its header columns first and then one row per live instance document, and
 * each row must add its values in that same column order. When IC adjustment is on, the nested
 * ReconciliationReportHelper holds one document's reconciliation counts at a time, so
 * loadDocumentCounts has to run before that row's state, milestone and reconciliation cells are
 * filled.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.summa.shared.SummaKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for the InstanceDocument sub-model.
 */
public abstract class InstanceDocumentUtil {

    /**
     * Determines whether the given database version lies in the range 111.0.0 to 111.1.67.
     *
     * @param dbVersion        the database version to check
     * @return {@code true} if the database is marked with a corrupted version
     */
    public static boolean isCorruptedDatabaseVersion(@Nullable SoftwareVersion dbVersion) {
        // Minor version and service release are checked on their own, not as one ordered range. So
        // 111.0.67 and 111.1.5 match, while 111.0.68 does not, and neither does any version whose
        // major is not 111. A null version yields false.
        if (dbVersion != null) {
            if (dbVersion.getMajorVersion() == 111) {
                if (
                        dbVersion.getMinorVersion() >= 0 && dbVersion.getMinorVersion() <= 1 &&
                                dbVersion.getServiceRelease() >= 0 && dbVersion.getServiceRelease() <= 67
                        ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates a map of the collection's currencies by identifier.
     *
     * @param element the element instance document or an derivate.
     * @return a valid currency map; it's never {@code null}.
     */
    public static Map<UUID, InstanceDocumentCurrency> createCurrencyMap(AbstractTaxonomyElement element) {
        // Keyed by currency identifier. If two currencies share an identifier, the one iterated
        // later replaces the earlier entry.
        Map<UUID, InstanceDocumentCurrency> currencyMap = new HashMap<>();
        // getParentCollection throws IllegalArgumentException when no ancestor is a collection, so
        // this map is only built for elements that sit inside a collection.
        for (InstanceDocumentCurrency currency : getParentCollection(element).getCurrencies()) {
            currencyMap.put(currency.getIdentifier(), currency);
        }
        return currencyMap;
    }

    /**
     * Returns {@code true} if the specified hierarchy element has a instance document collection in hierarchy.
     *
     * @param element the hierarchy element
     * @return {@code true} if specified element belongs to a collection; otherwise {@code false}
     */
    public static boolean hasParentCollection(HierarchyElement element) {
        // The element itself is tested first, then each parent in turn. A null argument or a chain
        // that runs out without finding a collection gives false.
        while (element != null) {
            if (element instanceof InstanceDocumentCollection) {
                return true;
            }
            element = element.getParent();
        }
        return false;
    }

    /**
     * Returns the instance document collection of the specified hierarchy element.
     *
     * @param element the instance document or an derivate.
     * @return a valid instance document collection; it's never {@code null}.
     */
    public static InstanceDocumentCollection getParentCollection(HierarchyElement element) {
        // Returns the nearest match, which can be the element itself. The loop ends when getParent
        // returns null at the root.
        HierarchyElement current = element;
        while (current != null) {
            if (current instanceof InstanceDocumentCollection) {
                return (InstanceDocumentCollection) current;
            }
            current = current.getParent();
        }

        // Reached when no collection was found. With assertions disabled, a null argument fails
        // with a NullPointerException on the next line instead of the IllegalArgumentException.
        assert element != null;
        throw new IllegalArgumentException("InstanceDocument '" + element.getNameAsString() + "' with OID:" + element.getObjectID() + " does not belong to a collection");
    }

    /**
     * Returns the instance document folder of the specified hierarchy element.
     *
     * @param element the instance document
     * @return a valid instance document folder; it's never {@code null}.
     */
    public static InstanceDocumentFolder getParentInstanceDocumentFolder(HierarchyElement element) {

        // Same upward walk as getParentCollection, but it stops at the nearest instance document
        // folder.
        HierarchyElement current = element;
        while (current != null) {
            if (current instanceof InstanceDocumentFolder) {
                return (InstanceDocumentFolder) current;
            }
            current = current.getParent();
        }

        assert element != null;
        throw new IllegalArgumentException("InstanceDocument '" + element.getNameAsString() + "' " + "does not belong to a instance document folder");
    }

    /**
     * Lazily walks the subtree rooted at the given element, in the order given by each node's
     * sortable children. It yields the assignment tables found there.
     */
    public static Iterator<InstanceDocumentAssignmentTable> getAssignmentTableIterator(AbstractTaxonomyElement element) {
        Iterator<HierarchyElement> iterator = IteratorUtil.getTreeIterator(createHierarchyTree(element));

        return new IteratorUtil.TypeFilterIterator<InstanceDocumentAssignmentTable, HierarchyElement>(iterator) {

            @Override
            public InstanceDocumentAssignmentTable filter(HierarchyElement element) {
                // Elements of other types map to null here, so they are not returned as assignment
                // tables.
                return (element instanceof InstanceDocumentAssignmentTable ? (InstanceDocumentAssignmentTable) element : null);
            }
        };
    }

    public static Iterator<InstanceDocumentDataSource> getDataSourceIterator(AbstractTaxonomyElement element) {
        Iterator<HierarchyElement> iterator = IteratorUtil.getTreeIterator(createHierarchyTree(element));

        return new IteratorUtil.TypeFilterIterator<InstanceDocumentDataSource, HierarchyElement>(iterator) {

            @Override
            public InstanceDocumentDataSource filter(HierarchyElement element) {
                return (element instanceof InstanceDocumentDataSource ? (InstanceDocumentDataSource) element : null);
            }
        };
    }

    /**
     * Unlike the table and data-source iterators, this one also drops documents whose killing is
     * in progress, so callers such as the state report and the revision map only see live
     * documents.
     */
    public static Iterator<AbstractInstanceDocument> getInstanceDocumentIterator(AbstractTaxonomyElement element) {
        Iterator<HierarchyElement> iterator = IteratorUtil.getTreeIterator(createHierarchyTree(element));

        return new IteratorUtil.TypeFilterIterator<AbstractInstanceDocument, HierarchyElement>(iterator) {

            @Override
            public AbstractInstanceDocument filter(HierarchyElement element) {

                if (element instanceof AbstractInstanceDocument) {
                    // A document being killed is treated like a non-matching element.
                    return (element.isKillingInProgress() ? null : (AbstractInstanceDocument) element);
                }

                return null;
            }
        };
    }

    /**
     * Yields both instance documents and instance document folders, with the same exclusion of
     * elements whose killing is in progress.
     */
    public static Iterator<AbstractTaxonomyElement> getInstanceDocumentsAndFoldersIterator(AbstractTaxonomyElement element) {
        Iterator<HierarchyElement> iterator = IteratorUtil.getTreeIterator(createHierarchyTree(element));

        return new IteratorUtil.TypeFilterIterator<AbstractTaxonomyElement, HierarchyElement>(iterator) {

            @Override
            public AbstractTaxonomyElement filter(HierarchyElement element) {

                if (element instanceof AbstractInstanceDocument || element instanceof InstanceDocumentFolder) {
                    return (element.isKillingInProgress() ? null : (AbstractTaxonomyElement) element);
                }

                return null;
            }
        };
    }

    /**
     * Returns the translated milestone status text.
     *
     * @param milestone milestone container
     * @return the status text
     */
    static UIText getMilestoneStatusText(MilestoneContainer milestone) {
        // IC data collection is tested before IC adjustment, so a milestone that reports both gets
        // the collection text.
        if (milestone.isICCollected()) {
            return UIText.DE("IC-Datenerfassung beendet");
        }
        if (milestone.isICAdjust()) {
            return UIText.DE("IC-Abstimmung beendet");
        }
        // Any other milestone shows its own name as global text.
        return UIText.GLOBAL(milestone.getName());
    }

    /**
     * Creates the state report.
     *
     * @param element           the instance document or an derivate.
     * @param showDocumentNames {@code true} to show the document names.
     * @param workspaceType     the workspace type; IC adjustment is not reported for e-balance workspaces.
     * @return a valid table report; it's never {@code null}.
     */
    public static SimpleTableReport createStateReport(AbstractTaxonomyElement element, boolean showDocumentNames, TaxonomyWorkspaceType workspaceType) {
        // Fails with IllegalArgumentException when the element is not inside a collection, before
        // any report is built.
        InstanceDocumentCollection collection = getParentCollection(element);

        Iterator<AbstractInstanceDocument> instanceDocumentIterator = getInstanceDocumentIterator(element);
        List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency> currencyContainerList = collection.createCurrencyContainerList();

        // The task type decides which user columns appear: collect only, collect plus approve, or
        // collect plus approve plus send.
        boolean collectAndApprove = (collection.getTaskType() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApprove);
        boolean collectAndApproveAndSend = (collection.getTaskType() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend);
        // Both the reconciliation columns and the adjustment-based row states are off for
        // e-balance workspaces, even when the collection has IC adjustment activated.
        boolean adjustmentEnabled = !workspaceType.isEBalance() && collection.isICAdjustmentActivated();

        final SimpleTableReport report = new SimpleTableReport();

        // The helper is created only when adjustment is enabled. Every later use is guarded by
        // adjustmentEnabled or hasReconciliations, and the latter is false whenever the helper is
        // null.
        ReconciliationReportHelper reconciliationHelper = adjustmentEnabled ? new ReconciliationReportHelper(collection) : null;
        // The short-circuit && keeps a null helper from being dereferenced.
        boolean hasReconciliations = adjustmentEnabled && reconciliationHelper.hasAnyReconciliations();

        // Copied into a list so that column creation and row filling iterate the milestones in the
        // same order.
        final List<MilestoneContainer> milestones = new ArrayList<>(collection.getMilestones().values());
        // Header arrays list one text per header level, from the top down, and the int arrays give
        // the span of each level. When reconciliation columns exist, which have three levels, a
        // blank top level is added so every column has three.
        if (showDocumentNames) {
            Data[] groupHeaders;
            int[] groupSizes;
            if (hasReconciliations) {
                groupHeaders = new Data[]{Text.NIL, Text.NIL, UIText.DE("Berichtseinheiten")};
                // With 2 milestones this top span is 1 + 2 + 2 = 5: the name column, the two
                // status columns and the two milestone columns.
                groupSizes = new int[]{1 + 2 + milestones.size(), 1, 1};
            } else {
                groupHeaders = new Data[]{Text.NIL, UIText.DE("Berichtseinheiten")};
                groupSizes = new int[]{1, 1};
            }
            report.addColumn((byte) 1, groupHeaders, groupSizes, true);
        }

        Data[] resultHeaders;
        int[] resultSizes;
        if (hasReconciliations) {
            resultHeaders = new Data[]{Text.NIL, UIText.DE("Status"), UIText.DE("Bearbeitungsstatus")};
            // Here "Status" spans its own column and the rules column added next. The blank top
            // level spans those two plus one column per milestone.
            resultSizes = new int[]{2 + milestones.size(), 2, 1};
        } else {
            resultHeaders = new Data[]{UIText.DE("Status"), UIText.DE("Bearbeitungsstatus")};
            resultSizes = new int[]{2, 1};
        }
        SimpleTableReport.Column resultColumn = report.addColumn((byte) 2, resultHeaders, resultSizes, false);
        // The key is taken from the VALID report state.
        resultColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.VALID);

        Data[] validHeaders;
        if (hasReconciliations) {
            validHeaders = new Data[]{Text.NIL, UIText.DE("Status"), UIText.DE("Regeln")};
        } else {
            validHeaders = new Data[]{UIText.DE("Status"), UIText.DE("Regeln")};
        }
        // Without a span array this column only fills the place already opened by the spans
        // declared on the previous column.
        report.addColumn((byte) 2, validHeaders, false);

        if (!milestones.isEmpty()) {
            for (int i = 0; i < milestones.size(); i++) {
                MilestoneContainer milestoneContainer = milestones.get(i);
                UIText milestoneName = getMilestoneStatusText(milestoneContainer);

                Data[] headers;
                int[] widths;
                // Only the first milestone column declares spans, so the "Meilensteine" header
                // covers all milestone columns. For example, 3 milestones give a span of 3.
                if (i == 0) {
                    if (hasReconciliations) {
                        headers = new Data[]{Text.NIL, UIText.DE("Meilensteine"), milestoneName};
                        widths = new int[]{milestones.size(), milestones.size(), 1};
                    } else {
                        headers = new Data[]{UIText.DE("Meilensteine"), milestoneName};
                        widths = new int[]{milestones.size(), 1};
                    }
                    report.addColumn((byte) 2, headers, widths, false);
                } else {
                    if (hasReconciliations) {
                        headers = new Data[]{Text.NIL, UIText.DE("Meilensteine"), milestoneName};
                    } else {
                        headers = new Data[]{UIText.DE("Meilensteine"), milestoneName};
                    }
                    // Later milestone columns sit under the group header opened by the first one.
                    report.addColumn((byte) 2, headers, false);
                }
            }
        }

        // These columns must come after the milestone columns and before the user columns, because
        // addReconciliationValues fills the row cells in that position.
        if (hasReconciliations) {
            reconciliationHelper.addReconciliationColumns(report);
        }

        // The span matches the number of user columns added below. CollectAndApprove gives 2
        // (collect and approve), CollectAndApproveAndSend gives 3 (collect, approve and send), and
        // any other task type gives 1 (collect only).
        int collectUserColSpan = collectAndApprove ? 2 : (collectAndApproveAndSend ? 3 : 1);
        Data[] headers;
        int[] widths;
        if (hasReconciliations) {
            headers = new Data[]{Text.NIL, UIText.DE("Bearbeiter"), UIText.DE("Erfassen")};
            widths = new int[]{collectUserColSpan, collectUserColSpan, 1};
        } else {
            headers = new Data[]{UIText.DE("Bearbeiter"), UIText.DE("Erfassen")};
            widths = new int[]{collectUserColSpan, 1};
        }
        report.addColumn((byte) 1, headers, widths, false);

        // Approve users only exist for the two approval task types. Each row adds its approve
        // value under the same condition.
        if (collectAndApprove || collectAndApproveAndSend) {
            if (hasReconciliations) {
                headers = new Data[]{Text.NIL, UIText.DE("Bearbeiter"), UIText.DE("Freigeben")};
            } else {
                headers = new Data[]{UIText.DE("Bearbeiter"), UIText.DE("Freigeben")};
            }
            report.addColumn((byte) 1, headers, false);
        }

        if (collectAndApproveAndSend) {
            if (hasReconciliations) {
                headers = new Data[]{Text.NIL, UIText.DE("Bearbeiter"), UIText.DE("Senden")};
            } else {
                headers = new Data[]{UIText.DE("Bearbeiter"), UIText.DE("Senden")};
            }
            report.addColumn((byte) 1, headers, false);
        }

        // Each pass adds one row. Its values must follow the column order set up above: name,
        // state, rule count, milestones, reconciliation, then the user columns.
        while (instanceDocumentIterator.hasNext()) {
            AbstractInstanceDocument instanceDocument = instanceDocumentIterator.next();

            InstanceDocumentTaskUsersContainer collectTaskUsersContainer = instanceDocument.getCollectTaskUsers();
            InstanceDocumentTaskUsersContainer approvalTaskUsersContainer = instanceDocument.getApprovalTaskUsers();
            InstanceDocumentTaskUsersContainer sendTaskUsersContainer = instanceDocument.getSendTaskUsers();

            // Overwrites the helper's per-document counts. This must happen before setRowState,
            // hasDifferences and addReconciliationValues are used for this row.
            if (adjustmentEnabled) {
                reconciliationHelper.loadDocumentCounts(instanceDocument, currencyContainerList);
            }

            SimpleTableReport.Row row = report.addRow();
            // Starts with an empty key. When adjustment is enabled and the helper finds neither
            // differences nor warnings, the key stays empty.
            row.setKey("");

            final int errorCount = instanceDocument.getRuleViolationCount();
            // Rule violations take precedence: such a row is INVALID whatever its reconciliation
            // state.
            if (errorCount > 0) {
                row.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
            } else if (adjustmentEnabled) {
                // May set INVALID or WARNING. When it sets neither, the row keeps the empty key
                // set above.
                reconciliationHelper.setRowState(row);
            } else {
                row.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.VALID.name());
            }

            // The document name cell links to the document through its internal URL.
            if (showDocumentNames) {
                row.addValue(instanceDocument.createIdentifiableView(), instanceDocument.getSymbol(), InternalURL.create(instanceDocument.getObjectID()).toString());
            }

            // The state symbol is shown together with the state text.
            row.addValue(null, instanceDocument.getInstanceDocumentState().getSymbol(), null, false, instanceDocument.getInstanceDocumentState().getStateText());

            // Zero violations show an OK symbol. Otherwise the count is shown as a link whose
            // refType is ruleViolation.
            if (errorCount == 0) {
                row.addValue(null, Symbol.OK_16, null);
            } else {
                InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                url.put("refType", "ruleViolation");
                row.addValue(String.valueOf(errorCount), Symbol.NIL, url.toString());
            }

            if (!milestones.isEmpty()) {
                for (MilestoneContainer milestoneContainer : milestones) {
                    // The IC adjustment milestone fails while IC data is not collected. Once it is
                    // collected, the milestone fails only when adjustment is enabled and
                    // hasDifferences finds differences on a resolving side, and passes otherwise.
                    if (milestoneContainer.isICAdjust()) {
                        if (!instanceDocument.isICDataCollected()) {
                            row.addValue(null, Symbol.DELETE_16, null);
                        } else {
                            row.addValue(null, adjustmentEnabled && reconciliationHelper.hasDifferences() ? Symbol.DELETE_16 : Symbol.OK_16, null);
                        }
                    } else if (milestoneContainer.isICCollected()) {
                        row.addValue(null, instanceDocument.isICDataCollected() ? Symbol.OK_16 : Symbol.DELETE_16, null);
                    } else {
                        // A missing valuation is treated like zero and shown as OK.
                        Integer count = instanceDocument.getMilestoneValuationFor(milestoneContainer.getUUID());
                        if (count == null || count.intValue() == 0) {
                            row.addValue(null, Symbol.OK_16, null);
                        } else {
                            InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                            url.put("refType", "ruleViolation");
                            row.addValue(count, Symbol.NIL, url.toString());
                        }
                    }
                }
            }

            // Adds two cells per reconciliation kind the helper has, matching the two columns each
            // kind was given in addReconciliationColumns.
            if (adjustmentEnabled) {
                reconciliationHelper.addReconciliationValues(instanceDocument, row);
            }

            // Lists only the EDITOR users of the collect task. A non-empty list links with refType
            // collectUser.
            String collectUsersStr = joinViewNames(collectTaskUsersContainer.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
            if (!StringUtil.isEmpty(collectUsersStr)) {
                InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                url.put("refType", "collectUser");
                row.addValue(collectUsersStr, Symbol.NIL, url.toString());
            } else {
                // An empty name list still adds a cell so the following values keep their columns.
                row.addValue(collectUsersStr);
            }

            if (collectAndApprove || collectAndApproveAndSend) {
                String approvalUsersStr = joinViewNames(approvalTaskUsersContainer.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
                if (!StringUtil.isEmpty(approvalUsersStr)) {
                    InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                    url.put("refType", "approveUser");
                    row.addValue(approvalUsersStr, Symbol.NIL, url.toString());
                } else {
                    row.addValue(approvalUsersStr);
                }

            }

            if (collectAndApproveAndSend) {
                String sendUsersStr = joinViewNames(sendTaskUsersContainer.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
                if (!StringUtil.isEmpty(sendUsersStr)) {
                    InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                    url.put("refType", "sendUser");
                    row.addValue(sendUsersStr, Symbol.NIL, url.toString());
                } else {
                    row.addValue(sendUsersStr);
                }
            }
        }

        return report;
    }

    /**
     * Maps object ID to revision string for each live instance document in the subtree. Documents
     * whose killing is in progress are left out by the iterator.
     */
    static Map<Long, String> getRevisionStringMap(AbstractTaxonomyElement element) {
        Map<Long, String> result = new HashMap<>();
        Iterator<AbstractInstanceDocument> instanceDocumentIterator = getInstanceDocumentIterator(element);
        while (instanceDocumentIterator.hasNext()) {
            AbstractInstanceDocument instanceDocument = instanceDocumentIterator.next();
            result.put(instanceDocument.getObjectID(), instanceDocument.getRevisionString());
        }

        return result;
    }

    /**
     * Holds the collection's reconciliation setup, which is fixed at construction, plus the counts
     * of the document whose row is currently being built. Because those counts are overwritten on
     * every loadDocumentCounts call, one instance serves all rows in sequence.
     */
    private static class ReconciliationReportHelper {

        private final InstanceDocumentCollection collection;
        private final ReconciliationRootElement reconciliationRoot;
        private final ReconciliationType reconciliationType;
        /**
         * Both flags are true when the taxonomy's reconciliation root yields at least one pair
         * reconciliation or ordinary reconciliation, respectively.
         */
        private final boolean hasPairReconciliations;
        private final boolean hasReconciliations;

        /**
         * These columns are set only by addReconciliationColumns, and only for the kinds present.
         * loadDocumentCounts relies on them being set first.
         */
        private SimpleTableReport.Column receiverColumn;
        private SimpleTableReport.Column supplierColumn;
        private SimpleTableReport.Column pairColumn;

        /**
         * Assigned in loadDocumentCounts but not read by the shown code.
         */
        boolean dataCollected;

        int receiverDifferences;
        int supplierDifferences;
        int pairDifferences;

        int receiverEntries;
        int supplierEntries;
        int pairEntries;

        boolean receiverUnread;
        boolean supplierUnread;
        boolean pairUnread;

        /**
         * May load the collection's taxonomy to reach its reconciliation root.
         */
        private ReconciliationReportHelper(InstanceDocumentCollection collection) {
            this.collection = collection;
            this.reconciliationRoot = collection.getOrLoadTaxonomy().getReconciliationRoot();
            this.reconciliationType = reconciliationRoot.getServiceRelationshipReconciliationType();
            // Only the first element is checked, so no full iteration takes place.
            this.hasPairReconciliations = reconciliationRoot.getPairReconciliations().hasNext();
            this.hasReconciliations = reconciliationRoot.getReconciliations().hasNext();
        }

        private boolean hasAnyReconciliations() {
            return hasReconciliations || hasPairReconciliations;
        }

        /**
         * Each kind gets two columns: the partner entry count and a differences column. Only the
         * differences columns are kept so their keys can be set per document.
         */
        private void addReconciliationColumns(SimpleTableReport report) {
            Data[] headers;
            int[] widths;
            if (hasReconciliations) {
                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("als Leistungsempfänger"), UIText.DE("Leistungserbringer")};
                // The top "Berichtseinheit" span covers every reconciliation column. With pair
                // reconciliations it is 1 + 2 + 3 = 6 (receiver, supplier and pair, two each);
                // without them it is 4.
                widths = new int[]{1 + 2 + (hasPairReconciliations ? 3 : 1), 2, 1};
                report.addColumn((byte) 2, headers, widths, false);

                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("als Leistungsempfänger"), UIText.DE("Differenzen")};
                receiverColumn = report.addColumn((byte) 2, headers, false);

                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("als Leistungserbringer"), UIText.DE("Leistungsempfänger")};
                widths = new int[]{1 + (hasPairReconciliations ? 2 : 1), 2, 1};
                report.addColumn((byte) 2, headers, widths, false);

                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("als Leistungserbringer"), UIText.DE("Differenzen")};
                supplierColumn = report.addColumn((byte) 2, headers, false);
            }

            // When pair reconciliations exist alone, the top span of 2 covers just the two pair
            // columns.
            if (hasPairReconciliations) {
                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("in Paarkombination"), UIText.DE("Partner")};
                widths = new int[]{2, 2, 1};
                report.addColumn((byte) 2, headers, widths, false);

                headers = new Data[]{UIText.DE("Berichtseinheit"), UIText.DE("in Paarkombination"), UIText.DE("Differenzen")};
                pairColumn = report.addColumn((byte) 2, headers, false);
            }
        }

        /**
         * Fetches the document's reconciliation container with the third argument set to true. It
         * then reads difference counts for each side, using the collection's currencies, entry
         * counts, and unread-chat flags.
         */
        private void loadDocumentCounts(AbstractInstanceDocument instanceDocument, List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency> currencyContainerList) {
            ReconciliationContainer reconciliationContainer = collection.getReconciliationContainer(instanceDocument, reconciliationRoot, true);

            dataCollected = instanceDocument.isICDataCollected();

            receiverDifferences = reconciliationContainer.getNumberOfDifferences(reconciliationRoot, currencyContainerList, ReconciliationFieldType.RECEIVER);
            supplierDifferences = reconciliationContainer.getNumberOfDifferences(reconciliationRoot, currencyContainerList, ReconciliationFieldType.SUPPLIER);
            pairDifferences = reconciliationContainer.getNumberOfDifferences(reconciliationRoot, currencyContainerList, ReconciliationFieldType.PAIR);

            receiverEntries = reconciliationContainer.getNumberOfEntries(reconciliationRoot, ReconciliationFieldType.RECEIVER);
            supplierEntries = reconciliationContainer.getNumberOfEntries(reconciliationRoot, ReconciliationFieldType.SUPPLIER);
            pairEntries = reconciliationContainer.getNumberOfEntries(reconciliationRoot, ReconciliationFieldType.PAIR);

            receiverUnread = reconciliationContainer.containsUnreadReconciliationChats(instanceDocument.getObjectID(), reconciliationRoot, ReconciliationFieldType.RECEIVER);
            supplierUnread = reconciliationContainer.containsUnreadReconciliationChats(instanceDocument.getObjectID(), reconciliationRoot, ReconciliationFieldType.SUPPLIER);
            pairUnread = reconciliationContainer.containsUnreadReconciliationChats(instanceDocument.getObjectID(), reconciliationRoot, ReconciliationFieldType.PAIR);

            // The column keys depend only on the reconciliation type, so every call sets the same
            // keys. The resolving side's differences column is INVALID and the other side's is
            // WARNING; BOTH_RESOLVE marks both INVALID.
            if (hasReconciliations) {
                switch (reconciliationType) {
                    case BOTH_RESOLVE:
                        receiverColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
                        supplierColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
                        break;
                    case RECEIVER_RESOLVES:
                        receiverColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
                        supplierColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.WARNING.name());
                        break;
                    case SUPPLIER_RESOLVES:
                        receiverColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.WARNING.name());
                        supplierColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
                        break;
                    default:
                        throw new IllegalStateException("unknown reconciliation type: " + reconciliationType);
                }
            }
            // Pair differences are always keyed INVALID, whatever the reconciliation type.
            if (hasPairReconciliations) {
                pairColumn.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
            }
        }

        /**
         * When there are neither differences nor warnings, the row key is left unchanged.
         */
        private void setRowState(SimpleTableReport.Row row) {
            if (hasDifferences()) {
                row.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name());
            } else if (hasWarnings()) {
                row.setKey(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.WARNING.name());
            }
        }

        /**
         * Pair differences count for every type. For example, with RECEIVER_RESOLVES, receiver 0,
         * supplier 3 and pair 0, this gives false and hasWarnings gives true, so the row becomes
         * WARNING.
         */
        private boolean hasDifferences() {
            switch (reconciliationType) {
                case BOTH_RESOLVE:
                    // Both sides resolve here, so differences on either side make the document
                    // invalid.
                    return receiverDifferences + pairDifferences > 0 || supplierDifferences + pairDifferences > 0;
                case RECEIVER_RESOLVES:
                    return receiverDifferences + pairDifferences > 0;
                case SUPPLIER_RESOLVES:
                    return supplierDifferences + pairDifferences > 0;
                default:
                    throw new IllegalStateException("unknown reconciliation type: " + reconciliationType);
            }
        }

        // differences on the non-resolving side only count as warnings
        private boolean hasWarnings() {
            // Any pair difference rules out a warning. In setRowState this case is already caught
            // by hasDifferences, which is checked first.
            if (pairDifferences != 0) {
                return false;
            }
            switch (reconciliationType) {
                case BOTH_RESOLVE:
                    return false;
                case RECEIVER_RESOLVES:
                    return supplierDifferences > 0;
                case SUPPLIER_RESOLVES:
                    return receiverDifferences > 0;
                default:
                    throw new IllegalStateException("unknown reconciliation type: " + reconciliationType);
            }
        }

        /**
         * Adds cells in the same order as the columns: receiver, then supplier, then pair.
         */
        private void addReconciliationValues(AbstractInstanceDocument instanceDocument, SimpleTableReport.Row row) {
            if (hasReconciliations) {
                addReconciliationValue(instanceDocument, receiverDifferences, receiverEntries, receiverUnread, row);
                addReconciliationValue(instanceDocument, supplierDifferences, supplierEntries, supplierUnread, row);
            }
            if (hasPairReconciliations) {
                addReconciliationValue(instanceDocument, pairDifferences, pairEntries, pairUnread, row);
            }
        }

        /**
         * Adds exactly two cells, the entry count and the differences, so the columns stay
         * aligned. The differences cell links with refType reconciliation, and unread chats add a
         * letter symbol, combined with OK when there are no differences.
         */
        private void addReconciliationValue(AbstractInstanceDocument instanceDocument, int differences, int entries, boolean unread, SimpleTableReport.Row row) {
            if (entries != 0) {
                row.addValue(String.valueOf(entries));
                InternalURL url = InternalURL.create(instanceDocument.getObjectID());
                url.put("refType", "reconciliation");
                if (differences != 0) {
                    row.addValue(String.valueOf(differences), unread ? Symbol.SERIALLETTER_16 : Symbol.NIL, url.toString());
                } else {
                    row.addValue(null, unread ? Symbol.createMultiSymbol(new Symbol[]{Symbol.SERIALLETTER_16, Symbol.OK_16}) : Symbol.OK_16, url.toString());
                }
            } else {
                // With no entries, two empty cells fill the kind's two columns.
                row.addValue(null);
                row.addValue(null);
            }
        }
    }

    /**
     * Wraps the element as a tree whose root is that element. Children come from
     * getSortableChildren, so every iterator in this class visits elements in that order.
     */
    private static Tree<HierarchyElement> createHierarchyTree(final AbstractTaxonomyElement subTreeRootElement) {
        return new Tree<HierarchyElement>() {

            @Override
            public HierarchyElement getRoot() {
                return subTreeRootElement;
            }

            @Override
            public Iterator<HierarchyElement> getChildren(HierarchyElement element) {
                return element.getSortableChildren().iterator();
            }
        };
    }

    /**
     * Joins at most two names with ", " in the set's iteration order, and appends ",.." when more
     * follow. For example, three views A, B, C give "A, B,..", and an empty set gives "".
     */
    private static String joinViewNames(Set<IdentifiableView> viewSet) {
        StringBuilder builder = new StringBuilder();
        final Iterator<IdentifiableView> iterator = viewSet.iterator();

        if (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
                builder.append(iterator.next().toString());
                // A third name is not written out; its presence is only marked by ",..".
                if (iterator.hasNext()) {
                    builder.append(",..");
                }
            }
        }
        return builder.toString();
    }
}
