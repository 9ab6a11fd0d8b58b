/*
 * Reads an instance document's state from its XML element: scalar attributes, plain value entries,
 * table value entries, comments, per-stage user settings, and the optional send protocol and XBRL
 * files. Work that needs other objects or the finished value map is deferred to finalizers
 * registered with the global import finalizer. TaskFinalizer later resolves task nodes by object
 * ID and binds them to the document. ValueEntryFinalizer then clears or removes zero account
 * values. importInstanceDocument must therefore run before the finalizers execute.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lib.grouprep1_imdb.valueentries.AbstractPersistentInstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentComment;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentCommentKey;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentEntryMultiDimensional;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentEntryValuePerAccount;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryFactory;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryMultiDimensional;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryValuePerAccount;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.summa.shared.SummaKeys;

import java.util.Iterator;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_util.ExceptionDescriptionGenerator;
import ln.base_util.StringUtil;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Contains code to import {@link AbstractInstanceDocument}s.
 */
public class AbstractInstanceDocumentXMLImportHandler {

    static void importInstanceDocument(AbstractInstanceDocument instanceDocument, LNElement docElem) {
        instanceDocument.setCurrencyIdentifier(XMLUtil.getUUIDOrNIL(docElem, "currencyIdentifier"));
        instanceDocument.setDocumentState(XMLUtil.getString(docElem, "documentState"));
        instanceDocument.setICDataCollectedWithoutUpdatingMilestones(XMLUtil.getBoolean(docElem, "isICDataCollected", false));
        instanceDocument.setPartnerDimensionElementUUID(XMLUtil.getUUIDOrNIL(docElem, "partnerDimensionUUID"));
        // Each valueEntry child is stored under its taxonomy node UUID, with NIL used when the
        // attribute is missing. Entries that share a UUID are all put under the same key.
        List<LNElement> valueEntryElements = docElem.getChildren("valueEntry"); // we store all value entries in this document
        for (LNElement valueEntryElement : valueEntryElements) {
            instanceDocument
                    .putValueEntry(XMLUtil.getUUIDOrNIL(valueEntryElement, "taxonomyNodeUUIDString"),
                            PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(valueEntryElement));
        }

        // A table entry becomes a list with one map per RowListElement, each map going from rowKey
        // to its value entry. For example, two RowListElements with three Row children each give a
        // list of two maps. A rowKey repeated inside one row list reaches the same map key.
        List<LNElement> tableValueEntryElements = docElem.getChildren("TableValueEntry");
        for (LNElement tableValueEntryElement : tableValueEntryElements) {

            UUID tableNodeStringIdentifier = XMLUtil.getUUIDOrNIL(tableValueEntryElement, "taxonomyNodeUUIDString");

            PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>> allRowLists = new PersistentArrayList<>();
            List<LNElement> rowListElements = tableValueEntryElement.getChildren("RowListElement");
            for (LNElement rowListElement : rowListElements) {
                PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry> mapOfColumnRowIdentifier = new PersistentHashMap<>();
                List<LNElement> valueEntries = rowListElement.getChildren("Row");

                for (LNElement rowElement : valueEntries) {
                    String rowKey = XMLUtil.getString(rowElement, "rowKey");
                    mapOfColumnRowIdentifier.put(rowKey, PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(rowElement));
                }
                allRowLists.add(mapOfColumnRowIdentifier);
            }
            instanceDocument.putTableValueEntry(tableNodeStringIdentifier, allRowLists);
        }

        // Each commentEntry gives its key from its own element, and its internalcomment children
        // are kept in document order.
        List<LNElement> commentElements = docElem.getChildren("commentEntry");
        for (LNElement commentElement : commentElements) {
            PersistentCommentKey key = new PersistentCommentKey(commentElement);
            PersistentList<PersistentComment> list = new PersistentArrayList<>();
            List<LNElement> internalcomments = commentElement.getChildren("internalcomment");
            for (LNElement internalcomment : internalcomments) {
                list.add(new PersistentComment(internalcomment));
            }
            instanceDocument.putComments(key, list);
        }

        //Import user data:
        instanceDocument
                .getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT)
                .initByXMLElement(docElem.getChild("DataCollectionUsers"));
        // The user settings of the three stages come from fixed child names. getChild can return
        // null, as the checks below show, and the result is passed on to initByXMLElement
        // unchecked.
        instanceDocument
                .getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.APPROVE)
                .initByXMLElement(docElem.getChild("ApproveUsers"));
        instanceDocument
                .getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.SEND)
                .initByXMLElement(docElem.getChild("SendUsers"));

        //Import send protocol & XBRL file:
        LNElement sendProtocolElem = docElem.getChild("SendProtocol");
        // The send protocol and XBRL file are set only when their elements exist; otherwise the
        // document's current values stay.
        if (sendProtocolElem != null) {
            instanceDocument.setSendProtocol(new ModelFile(sendProtocolElem));
        }
        LNElement xbrlElem = docElem.getChild("XBRLFile");
        if (xbrlElem != null) {
            instanceDocument.setXBRLFile(new ModelFile(xbrlElem));
        }

        //Import task data:
        long collectTaskID = XMLUtil.getLong(docElem, "dataCollectTaskOID");
        long approveTaskID = XMLUtil.getLong(docElem, "approveTaskOID");
        long sendTaskID = XMLUtil.getLong(docElem, "sendTaskOID");
        // Task IDs of zero or less mean that stage has no task. Only the IDs are kept, and they
        // are resolved when the finalizer runs. The finalizer is registered only if at least one
        // ID is positive.
        if (collectTaskID > 0 || approveTaskID > 0 || sendTaskID > 0) {
            XMLImportFinalizer.getGlobalXMLImportFinalizer()
                              .addFinalizer(new TaskFinalizer(instanceDocument.getObjectID(), collectTaskID, approveTaskID, sendTaskID));
        }

        //Sort out empty values from the imported value entries.
        XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(new ValueEntryFinalizer(instanceDocument.getValueEntryMap()));
    }

    /**
     * Prunes account rows in the document's value map when the finalizers run, after the import.
     * Multi-dimensional entries are pruned per sub-entry and value-per-account entries per account
     * row; other entry kinds are kept as they are. execute ignores the returned PruneResult, so no
     * key is taken out of the map itself; only the inner lists shrink.
     */
    static class ValueEntryFinalizer implements XMLImportFinalizer.Finalizer {
        private final PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry> instanceDocumentValueEntryMap;

        ValueEntryFinalizer(PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry> instanceDocumentValueEntryMap) {
            this.instanceDocumentValueEntryMap = instanceDocumentValueEntryMap;
        }

        @Override
        public void execute() {
            // Only nested lists are changed while iterating, never the map being iterated.
            for (AbstractPersistentInstanceDocumentValueEntry valueEntry : instanceDocumentValueEntryMap.values()) {
                if (valueEntry instanceof PersistentInstanceDocumentValueEntryMultiDimensional) {
                    pruneMultiDimensional((PersistentInstanceDocumentValueEntryMultiDimensional) valueEntry);
                    continue;
                }
                pruneEntry(valueEntry);
            }
        }

        /**
         * Removes each sub-entry whose value-per-account list ends up empty, and returns DELETE
         * when none remains. For example, two sub-entries that hold only unnamed zero accounts are
         * both removed, and the result is DELETE.
         */
        private PruneResult pruneMultiDimensional(PersistentInstanceDocumentValueEntryMultiDimensional multiValueEntry) {
            Iterator<PersistentEntryMultiDimensional> it = multiValueEntry.getMultiDimEntries().iterator();
            while (it.hasNext()) {
                PersistentEntryMultiDimensional multiDimEntry = it.next();
                PruneResult result = pruneEntry(multiDimEntry.getPersistantValueEntry());
                if (result == PruneResult.DELETE) {
                    it.remove();
                }
            }
            return multiValueEntry.getMultiDimEntries().isEmpty() ? PruneResult.DELETE : PruneResult.KEEP;
        }

        /**
         * Only value-per-account entries can yield DELETE; every other kind returns KEEP.
         */
        private PruneResult pruneEntry(AbstractPersistentInstanceDocumentValueEntry valueEntry) {
            if (valueEntry instanceof PersistentInstanceDocumentValueEntryValuePerAccount) {
                PersistentInstanceDocumentValueEntryValuePerAccount valuePerAccount = (PersistentInstanceDocumentValueEntryValuePerAccount) valueEntry;
                return pruneValuePerAccount(valuePerAccount.getValuePerAccountList());
            }
            return PruneResult.KEEP;
        }

        /**
         * A row whose decimals and value are both zero is removed if its name and code are both
         * empty; otherwise it stays with both fields set to null. Decimals and value are unboxed
         * here, so they must be non-null. For example, rows [(0, 0, "", ""), (0, 0, "Cash", "")]
         * leave one row, "Cash" with null values, and the result is KEEP.
         */
        private PruneResult pruneValuePerAccount(List<PersistentEntryValuePerAccount> accountEntries) {
            Iterator<PersistentEntryValuePerAccount> it = accountEntries.iterator();
            while (it.hasNext()) {
                PersistentEntryValuePerAccount accountEntry = it.next();
                if (accountEntry.getAccountDecimals().intValue() == 0 && accountEntry.getAccountValue().longValue() == 0L) {
                    if (StringUtil.isEmpty(accountEntry.getAccountName()) && StringUtil.isEmpty(accountEntry.getAccountCode())) {
                        it.remove();
                    } else {
                        //Keep the named account but clear its zero value
                        accountEntry.setAccountDecimals(null);
                        accountEntry.setAccountValue(null);
                    }
                }
            }
            // An empty list gives DELETE, including a list that was empty before pruning.
            return accountEntries.isEmpty() ? PruneResult.DELETE : PruneResult.KEEP;
        }

        enum PruneResult {
            KEEP, DELETE
        }
    }

    /**
     * Binds the imported task nodes to the document when the finalizer runs. Everything is looked
     * up by object ID, and the document ID is used to describe lookup failures.
     */
    static class TaskFinalizer implements XMLImportFinalizer.Finalizer, ExceptionDescriptionGenerator {

        private final long documentID;
        private final long collectTaskID;
        private final long approveTaskID;
        private final long sendTaskID;

        TaskFinalizer(long documentID, long collectTaskID, long approveTaskID, long sendTaskID) {
            this.documentID = documentID;
            this.collectTaskID = collectTaskID;
            this.approveTaskID = approveTaskID;
            this.sendTaskID = sendTaskID;
        }

        @NotNull
        public String generateExceptionDescription() {
            return "InstanceDocument: " + documentID;
        }

        @Override
        public void execute() {
            AbstractInstanceDocument instanceDocument =
                    (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiableThrowRuntimeException(documentID, this);
            if (collectTaskID > 0) {
                attachTaskNode(instanceDocument.getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT),
                        IdentifiableManager.current().getIdentifiableThrowRuntimeException(collectTaskID, this), ProcessType.COLLECT,
                        instanceDocument);
            }
            if (approveTaskID > 0) {
                attachTaskNode(instanceDocument.getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.APPROVE),
                        IdentifiableManager.current().getIdentifiableThrowRuntimeException(approveTaskID, this), ProcessType.APPROVE,
                        instanceDocument);
            }
            if (sendTaskID > 0) {
                attachTaskNode(instanceDocument.getTaskUsersConfiguration(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.SEND),
                        IdentifiableManager.current().getIdentifiableThrowRuntimeException(sendTaskID, this), ProcessType.SEND,
                        instanceDocument);
            }

            // Listeners are notified once, after all stages have been attached.
            instanceDocument.fireListenerModified();
        }

        /**
         * Casts the task to InstanceDocumentTaskNode, so any other type fails here. A process is
         * assigned only when the node has none, so a node already bound keeps its process; the
         * configuration always receives the node.
         */
        private static void attachTaskNode(AbstractInstanceDocument.TaskUsersConfiguration configuration, Identifiable task,
                ProcessType processType, AbstractInstanceDocument instanceDoc) {
            InstanceDocumentTaskNode taskNode = (InstanceDocumentTaskNode) task;
            if (taskNode.getProcessType() == null) {
                taskNode.assignProcess(processType, instanceDoc);
            }
            configuration.setTaskNode((InstanceDocumentTaskNode) task);
        }
    }
}
