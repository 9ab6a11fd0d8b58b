/*
 * Keeps persistent reconciliation data for a document collection and turns it into view
 * containers. rebuildAll and detachDocument fill reconciliationItemsMap through
 * recalculateAdjustments and collectPartnerDocuments, which ask each document's value manager for
 * values that name a partner document. buildContainer reads those items back for one document:
 * entries it owns become own values, and entries of other collected documents that name it as
 * partner become other values. Chat histories and per-document unread sets live in two maps keyed
 * by ReconciliationChatKey; addChatMessage fills both, and the remove methods purge them together
 * so an unread set holds no key of a deleted chat. The _ln_ accessors expose the four fields by
 * index to the persistence layer, in the order given by the index constants.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.threading.SarahRequestThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent object that holds, per instance document, the reconciliation items found in its
 * values, plus the chat histories and unread markers exchanged between reporting units.
 */
@Persistent
public class ReconciliationCache extends DefaultPersistentObject implements DefaultObjectGraphMember{

    private static int SCHEMA_VERSION = 2;

    // OID of the owner, kept as a plain id instead of a reference.
    private long ownerOID;


    /**
     * Keyed by the document whose value manager produced the items; the inner maps go from partner
     * document to encoded reconciliation element id to documents. recalculateAdjustments and
     * removeItemsOf drop entries that end up empty, so getItemCount counts only documents that
     * still hold items.
     */
    private PersistentMap<AbstractInstanceDocument, ReconciliationItems> reconciliationItemsMap;
    /**
     * Each list grows by appending in addChatMessage, so messages stay in the order they were
     * added; loadChatsFrom and writeChatsTo keep that order in XML.
     */
    private PersistentMap<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>> keyToReconciliationChatMessages;
    /**
     * Per reading document, the chat keys holding messages it has not read yet. addChatMessage
     * adds to it and markChatRead takes away; a set may remain present but empty.
     */
    private PersistentMap<AbstractInstanceDocument, PersistentSet<ReconciliationChatKey>> unreadChats;

    // Indices of the persistent fields
    private static int OWNER_OID_INDEX = 0;
    private static int ITEMS_MAP_INDEX = 1;
    private static int CHAT_MESSAGES_INDEX = 2;
    private static int UNREAD_CHATS_INDEX = 3;
    /**
     * Must equal the count returned by _ln_getFieldCount and the number of cases in the index
     * switches below; readField in the inner binding uses CHAT_MESSAGES_INDEX and
     * UNREAD_CHATS_INDEX to reach the maps.
     */
    private static int FIELD_COUNT = 4;

    /**
     * Starts with empty maps; reconciliation items appear only after rebuildAll or detachDocument
     * runs recalculateAdjustments.
     */
    ReconciliationCache(long ownerOID) {
        super();
        reconciliationItemsMap = new PersistentHashMap<>();
        keyToReconciliationChatMessages = new PersistentHashMap<>();
        unreadChats = new PersistentHashMap<>();
        this.ownerOID = ownerOID;
    }

    /**
     * Restores only chats and unread markers from the legacy element; items stay empty until a
     * rebuild. ownerOID is assigned before loadChatsFrom because each loaded message entry is
     * built with it.
     */
    ReconciliationCache(long ownerOID, LNElement fromLegacy) {
        super();
        reconciliationItemsMap = new PersistentHashMap<>();
        keyToReconciliationChatMessages = new PersistentHashMap<>();
        unreadChats = new PersistentHashMap<>();
        this.ownerOID = ownerOID;
        loadChatsFrom(fromLegacy);
    }

    /**
     * Builds {@code ReconciliationContainer} for the given instance document.
     *
     * @param instanceDocument    the instance document
     * @param reconciliationRoot  the reconciliation elements
     * @param taxonomyCache       the cache with all taxonomy elements
     * @param chatsAllowed        whether chat data shall be attached to the items
     * @return the container.
     */
    ReconciliationContainer buildContainer(AbstractInstanceDocument instanceDocument,
                                           ReconciliationRootElement reconciliationRoot,
                                           TaxonomyCache taxonomyCache,
                                           boolean chatsAllowed) {
        // The container records whether this document's IC data is collected, so even the early
        // returns below carry that flag, though they do not set the collected-document map.
        ReconciliationContainer res = new ReconciliationContainer(instanceDocument.isICDataCollected());
        // With no reconciliation root, or an inactive one, the result has no items at all.
        if (reconciliationRoot == null) {
            return res;
        }
        if (!reconciliationRoot.isActive()) {
            return res;
        }

        // Concept lookup by element UUID, used to build a value container for each reconciliation
        // document.
        Map<UUID, ConceptElement> conceptsElementsMap = taxonomyCache.getInputFieldElementCacheMap();
        // The item maps are keyed by encoded element id strings, so this index maps those strings
        // back to the element; plain and pair reconciliations share one map because their ids go
        // into the same item keys.
        Map<String, AbstractReconciliationElement> elementsMap = new HashMap<>();
        Iterator<AbstractReconciliationElement> reconciliationElemIterator =
            new IteratorUtil.MultipleIterator<>(
                reconciliationRoot.getReconciliations(),
                reconciliationRoot.getPairReconciliations()
            );
        while (reconciliationElemIterator.hasNext()) {
            AbstractReconciliationElement reco = reconciliationElemIterator.next();
            elementsMap.put(reco.getElementID().encode(), reco);
        }

        // One chat binding per container item, so the chat keys for an element and partner pair
        // are filtered once and reused for every document under that item.
        Map<ReconciliationContainerItems, ReconciliationChatBinding> partialLockedMap = new HashMap<>();
        // Each entry plays one of two roles: the entry keyed by this document gives its own values
        // against each partner, and entries of other documents give values those documents report
        // against this one.
        for (Map.Entry<AbstractInstanceDocument, ReconciliationItems> entry : reconciliationItemsMap.entrySet()) {
            AbstractInstanceDocument xbrlRuMe = entry.getKey();
            if (xbrlRuMe.equals(instanceDocument)) {
                ReconciliationItems items = entry.getValue();
                // Walks every partner this document reports against; each partner becomes its own
                // group in the container.
                items.getPartnerItems().forEach((otherXbrlRuMe, otherXbrlRuMeItems) -> {
                    InstanceDocumentTreeDataNode otherTreeDataNode = null;
                    for (Map.Entry<String, PersistentList<ReconciliationDocument>> recoEntry : otherXbrlRuMeItems.entrySet()) {
                        AbstractReconciliationElement reconciliationElement = elementsMap.get(recoEntry.getKey());
                        // The partner's tree node is created lazily, once per partner, and only
                        // when that partner has at least one reconciliation entry.
                        if (otherTreeDataNode == null) {
                            otherTreeDataNode = (InstanceDocumentTreeDataNode) otherXbrlRuMe.createIdentifiableView();
                        }
                        ReconciliationContainerItems currentReContainer = res.getOrCreateItem(reconciliationElement, otherTreeDataNode);
                        // With chats turned off no binding is made and the bindChatData calls
                        // below are skipped.
                        ReconciliationChatBinding chatBinding = chatsAllowed
                                ? partialLockedMap.computeIfAbsent(currentReContainer, c -> new ReconciliationChatBinding(reconciliationElement, xbrlRuMe, instanceDocument))
                                : null;

                        for (ReconciliationDocument reconciliationDoc : recoEntry.getValue()) {
                            ConceptElement elem = conceptsElementsMap.get(reconciliationDoc.getElementID());
                            currentReContainer.addOwnValue(reconciliationDoc.createContainer(elem));
                            if (chatBinding != null) {
                                // doc1 is the document whose items hold the value and doc2 its
                                // partner; ReconciliationDocumentKey turns this order into
                                // receiver and supplier roles.
                                chatBinding.bindChatData(currentReContainer, new ReconciliationDocumentKey(xbrlRuMe.getObjectID(), otherXbrlRuMe.getObjectID(), reconciliationElement, reconciliationDoc));
                            }
                        }
                    }
                });
            } else {
                // Another document's values show up here only once that document's IC data is
                // collected; otherwise this document sees none of what it reports against it.
                if (xbrlRuMe.isICDataCollected()){
                    InstanceDocumentTreeDataNode otherTreeDataNode = null;
                    ReconciliationItems items = entry.getValue();
                    // Only the part of the other document's items that names this document as
                    // partner is read.
                    Map<String, PersistentList<ReconciliationDocument>> itemsPerXbrlDoc = items.getItemsForPartner(instanceDocument);
                    for (Map.Entry<String, PersistentList<ReconciliationDocument>> recoEntry : itemsPerXbrlDoc.entrySet()) {
                        AbstractReconciliationElement reconciliationElement = elementsMap.get(recoEntry.getKey());
                        if (otherTreeDataNode == null) {
                            otherTreeDataNode = (InstanceDocumentTreeDataNode) xbrlRuMe.createIdentifiableView();
                        }
                        ReconciliationContainerItems currentReContainer = res.getOrCreateItem(reconciliationElement, otherTreeDataNode);
                        // The binding is built with this document first and the reporting document
                        // as partner, so unread flags are read from this document's unread set.
                        ReconciliationChatBinding chatBinding = chatsAllowed
                                ? partialLockedMap.computeIfAbsent(currentReContainer, c -> new ReconciliationChatBinding(reconciliationElement, instanceDocument, xbrlRuMe))
                                : null;

                        for (ReconciliationDocument reconciliationDoc : recoEntry.getValue()) {
                            ConceptElement elem = conceptsElementsMap.get(reconciliationDoc.getElementID());
                            currentReContainer.addOtherValue(reconciliationDoc.createContainer(elem));
                            if (chatBinding != null) {
                                // Here doc1 is the other document, because the value belongs to
                                // its items, and doc2 is the document the container is built for.
                                chatBinding.bindChatData(currentReContainer, new ReconciliationDocumentKey(xbrlRuMe.getObjectID(), instanceDocument.getObjectID(), reconciliationElement, reconciliationDoc));
                            }
                        }
                    }
                }
            }
        }

        // Lets the container tell which documents in the same collection have collected IC data,
        // including this one.
        res.setDocumentICDataCollectedMap(collectCollectedDocumentIds(instanceDocument));

        return res;
    }

    /**
     * Counts documents with an items entry, not the items inside them.
     */
    int getItemCount() {
        return reconciliationItemsMap.size();
    }

    /**
     * Recomputes every document's items from scratch and returns the documents whose
     * reconciliation view may have changed: all that had items before plus every partner found
     * now.
     */
    Set<AbstractInstanceDocument> rebuildAll(InstanceDocumentCollection documentCollection) {
        Taxonomy taxonomy = documentCollection.getOrLoadTaxonomy();
        TaxonomyDependencyCache taxonomyCache = documentCollection.getOrLoadTaxonomyDependencyCache();

        List<AbstractInstanceDocument> allDocuments =
                IteratorUtil.buildList(documentCollection.getInstanceDocumentIterator(), new ArrayList<>());

        // Captured before the clear so that documents which lose all their items are still
        // reported as affected.
        Set<AbstractInstanceDocument> affectedDocuments = new HashSet<>(reconciliationItemsMap.keySet());
        reconciliationItemsMap.clear();

        // Each call adds the partners it finds to affectedDocuments; because the map was just
        // cleared, every document starts from empty items.
        for (AbstractInstanceDocument document : allDocuments) {
            recalculateAdjustments(documentCollection, taxonomy, taxonomyCache, document, affectedDocuments);
        }

        // Refreshes all documents of the collection, not only the affected ones, and only once the
        // model is initialized.
        refreshIfModelReady(taxonomy, taxonomyCache, allDocuments);

        return affectedDocuments;
    }

    /**
     * Drops the document's own items, gathers every document linked to it in either direction,
     * recalculates items for the document itself and applies the taxonomy to it; the returned set
     * always contains the document.
     */
    Set<AbstractInstanceDocument> detachDocument(
            InstanceDocumentCollection documentCollection,
            Taxonomy taxonomy,
            TaxonomyDependencyCache taxonomyDependencyCache,
            AbstractInstanceDocument document
    ) {
        // Documents that need a recalculation of their reconciliation data
        Set<AbstractInstanceDocument> affectedDocuments = new HashSet<>();
        affectedDocuments.add(document);

        // Remove your items
        ReconciliationItems items = reconciliationItemsMap.remove(document);
        if (items != null) {
            // Partners the document reported against lose the values it showed them.
            affectedDocuments.addAll(items.getPartnerItems().keySet());
        }

        // Collect documents where you are the partner
        for (Map.Entry<AbstractInstanceDocument, ReconciliationItems> entry : reconciliationItemsMap.entrySet()) {
            // A non-null entry means the other document has items naming this one as partner.
            if (entry.getValue().getPartnerItems().get(document) != null) {
                affectedDocuments.add(entry.getKey());
            }
        }

        // Only the given document is recalculated here; its entry was removed above, so it starts
        // from empty items and is dropped again if nothing is found.
        recalculateAdjustments(documentCollection, taxonomy, taxonomyDependencyCache, document, affectedDocuments);

        document.applyTaxonomy(() -> taxonomy, () -> taxonomyDependencyCache);

        return affectedDocuments;
    }

    /**
     * Read-only view of the map only; the message lists inside are returned as they are.
     */
    Map<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>> chatHistoryView() {
        return Collections.unmodifiableMap(keyToReconciliationChatMessages);
    }

    /**
     * Read-only view of the map only; the unread sets inside are returned as they are.
     */
    Map<AbstractInstanceDocument, PersistentSet<ReconciliationChatKey>> unreadChatsView() {
        return Collections.unmodifiableMap(unreadChats);
    }

    /**
     * Returns null when no message has ever been added or loaded for the key.
     */
    @Nullable
    List<ReconciliationChatMessageEntry> getChatMessages(ReconciliationChatKey key) {
        return keyToReconciliationChatMessages.get(key);
    }

    boolean hasChatHistory() {
        return !keyToReconciliationChatMessages.isEmpty();
    }

    /**
     * Linear scan over all chat keys; true when any key lists the document's OID among its
     * reporting units.
     */
    boolean hasChatsWith(AbstractInstanceDocument document) {
        return keyToReconciliationChatMessages.keySet().stream()
                .anyMatch(k -> k.getReportingUnitOIDs().contains(document.getObjectID()));
    }

    /**
     * Appends the message, creating the list on the first message for a key, then marks the chat
     * unread for every participant except the sender.
     */
    void addChatMessage(ReconciliationChatKey key, ReconciliationChatMessageEntry messageEntry) {
        PersistentList<ReconciliationChatMessageEntry> messages = keyToReconciliationChatMessages.get(key);
        if (messages == null) {
            messages = new PersistentArrayList<>();
            keyToReconciliationChatMessages.put(key, messages);
        }
        messages.add(messageEntry);

        // Copying into a HashSet handles each participant OID once even if the key lists it twice.
        // Example: a key with units 10 and 20 and sender 10 marks the chat unread only for
        // document 20.
        for (Long documentOid : new HashSet<>(key.getReportingUnitOIDs())) {
            // The sender's own message never counts as unread for the sender.
            if (!Util.equals(documentOid, messageEntry.getSenderReportingUnitOID())) {
                AbstractInstanceDocument relatedDocument =
                        (AbstractInstanceDocument) IdentifiableManager.current()
                        .getIdentifiableThrowRuntimeException(documentOid);
                PersistentSet<ReconciliationChatKey> unreadForDocument = unreadChats.get(relatedDocument);
                if (unreadForDocument == null) {
                    unreadForDocument = new PersistentHashSet<>();
                    unreadChats.put(relatedDocument, unreadForDocument);
                }
                unreadForDocument.add(key);
            }
        }
    }

    /**
     * Deletes every chat tied to one of the given currencies or reconciliation elements, matching
     * by element UUID, and removes the same keys from all unread sets.
     */
    void removeChatsFor(Set<CurrencyDimensionElementNode> currencies, Set<AbstractReconciliationElement> reconciliationElements) {
        Set<UUID> currencyIds = currencies.stream()
                .map(AbstractDOMNode::getElementID)
                .collect(Collectors.toSet());
        Set<UUID> reconciliationElementIds = reconciliationElements.stream()
                .map(AbstractDOMNode::getElementID)
                .collect(Collectors.toSet());

        // Iterates over a copy of the keys because entries are removed from the map during the
        // loop.
        for (ReconciliationChatKey chatKey : new ArrayList<>(keyToReconciliationChatMessages.keySet())) {
            if (currencyIds.contains(chatKey.getCurrencyUUID())) {
                keyToReconciliationChatMessages.remove(chatKey);
            } else if (reconciliationElementIds.contains(chatKey.getReconciliationElementUUID())) {
                keyToReconciliationChatMessages.remove(chatKey);
            }
        }

        // Unread sets left empty stay in the map; writeChatsTo skips empty sets when writing.
        for (Map.Entry<AbstractInstanceDocument, PersistentSet<ReconciliationChatKey>> unreadEntry : unreadChats.entrySet()) {
            unreadEntry.getValue().removeIf(k -> currencyIds.contains(k.getCurrencyUUID()) || reconciliationElementIds.contains(k.getReconciliationElementUUID()));
        }
    }

    /**
     * No-op when the document has no unread set or the key is not in it.
     */
    void markChatRead(AbstractInstanceDocument document, ReconciliationChatKey key) {
        PersistentSet<ReconciliationChatKey> unreads = unreadChats.get(document);
        if (unreads != null) {
            unreads.remove(key);
        }
    }

    /**
     * Chat keys are written with fillXMLElement and read back through the ReconciliationChatKey
     * constructor. The element names here must stay in step with loadChatsFrom.
     */
    void writeChatsTo(LNElement target) {
        // Each chat becomes one ChatHistory element carrying the key's attributes, with one
        // MessageEntry child per message in list order.
        for (Map.Entry<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>> entry : keyToReconciliationChatMessages.entrySet()) {
            LNElement chatElement = new LNElement("ChatHistory");
            entry.getKey().fillXMLElement(chatElement);
            for (ReconciliationChatMessageEntry messageEntry : entry.getValue()) {
                LNElement messageElement = new LNElement("MessageEntry");
                messageEntry.fillXMLElement(messageElement);
                chatElement.addChild(messageElement);
            }
            target.addChild(chatElement);
        }
        for (Map.Entry<AbstractInstanceDocument, PersistentSet<ReconciliationChatKey>> entry : unreadChats.entrySet()) {
            // Empty unread sets are not written, so after reloading such a document has no unread
            // entry at all.
            if (!entry.getValue().isEmpty()) {
                LNElement unreadElement = new LNElement("UnreadChat");
                // The reading document is stored by OID; loadChatsFrom resolves it back to a
                // document through IdentifiableManager.
                unreadElement.setAttribute("reportingUnitOID", XMLUtil.toString(entry.getKey().getObjectID()));
                for (ReconciliationChatKey chatKey : entry.getValue()) {
                    LNElement chatKeyElement = new LNElement("ChatKey");
                    chatKey.fillXMLElement(chatKeyElement);
                    unreadElement.addChild(chatKeyElement);
                }
                target.addChild(unreadElement);
            }
        }
    }

    /**
     * Removes the document both as an item owner and partner and as a chat participant.
     */
    void removeDocument(AbstractInstanceDocument document) {
        removeItemsOf(document);
        removeChatsOf(document);
    }

    /**
     * Drops the document's own unread set, deletes every chat whose key names the document, then
     * removes those keys from the unread sets of the remaining documents so no set points at a
     * deleted chat.
     */
    private void removeChatsOf(AbstractInstanceDocument document) {
        unreadChats.remove(document);
        Set<ReconciliationChatKey> removedChats = new HashSet<>();
        // Iterates over a copy of the keys because matching entries are removed during the loop.
        for (ReconciliationChatKey chatKey : new ArrayList<>(keyToReconciliationChatMessages.keySet())) {
            if (chatKey.getReportingUnitOIDs().contains(document.getObjectID())) {
                keyToReconciliationChatMessages.remove(chatKey);
                removedChats.add(chatKey);
            }
        }
        for (PersistentSet<ReconciliationChatKey> keys : unreadChats.values()) {
            keys.removeIf(removedChats::contains);
        }
    }

    /**
     * Runs the parallel refresh only after the model root is initialized; before that this call
     * does nothing.
     */
    private void refreshIfModelReady(
            Taxonomy taxonomy,
            TaxonomyDependencyCache taxonomyDependencyCache,
            List<AbstractInstanceDocument> documents
    ) {
        // Only refresh once the model has been initialized
        if(ModelRoot.isModelInitialized()) {
            refreshInParallel(taxonomy, taxonomyDependencyCache, documents);
        }
    }

    /**
     * Splits the documents into chunks, submits one refresh task per chunk to the request thread
     * pool and blocks until each has finished.
     */
    private void refreshInParallel(
            Taxonomy taxonomy,
            TaxonomyDependencyCache taxonomyDependencyCache,
            List<AbstractInstanceDocument> documents
    ) {
        CompletionService<Integer> completionService = SarahRequestThreadPool.getInstance().createCompletionService();

        // About two chunks per call. Example: 5 documents give a chunk size of 2 and chunks 0–2,
        // 2–4 and 4–5, so three tasks; 1 document gives one task; 0 documents give size 0 and the
        // loop never runs.
        int chunkSize = (documents.size() < 2) ? documents.size() : (documents.size() / 2);
        int tasks = 0;
        for (int i = 0; i < documents.size(); i += chunkSize) {
            completionService.submit(
                    createRefreshTask(
                            taxonomy,
                            taxonomyDependencyCache,
                            documents.subList(i, Math.min(i + chunkSize, documents.size()))
                    )
            );
            tasks++;
        }

        // Waits for exactly as many completions as tasks were submitted; take blocks until the
        // next task ends.
        for (int i = 0; i < tasks; i++) {
            try {
                // The Integer result is discarded; get serves only to wait and to surface a task's
                // failure.
                completionService.take().get();
            } catch (InterruptedException e) {
                // An interrupt or the first failed task ends the wait by throwing
                // IllegalStateException, with the task's own cause for execution failures.
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    /**
     * Each task handles its chunk one document after another, preparing the shared taxonomy and
     * dependency cache before the document refreshes.
     */
    private Callable<Integer> createRefreshTask(
            Taxonomy taxonomy,
            TaxonomyDependencyCache taxonomyDependencyCache,
            List<AbstractInstanceDocument> documents
    ) {
        return () -> {
            for (AbstractInstanceDocument document : documents) {
                document.prepareTaxonomy(() -> taxonomy, () -> taxonomyDependencyCache);
                document.refresh();
            }
            return 0;
        };
    }

    /**
     * Removes the document's own entry, then removes it as partner from every other entry, and
     * finally drops entries that became empty.
     */
    private void removeItemsOf(AbstractInstanceDocument document) {
        reconciliationItemsMap.remove(document);

        Set<AbstractInstanceDocument> emptyItems = new HashSet<>();

        for (Map.Entry<AbstractInstanceDocument, ReconciliationItems> entry : reconciliationItemsMap.entrySet()) {
            ReconciliationItems items = entry.getValue();
            items.removePartner(document);
            if(items.isEmpty()){
                emptyItems.add(entry.getKey());
            }
        }

        // Empty entries are removed after the loop so the map is not changed while its entry set
        // is iterated.
        for (AbstractInstanceDocument xbrlRuMe : emptyItems) {
            reconciliationItemsMap.remove(xbrlRuMe);
        }
    }

    /**
     * Adds to the document's items every value that names a partner document; existing items are
     * not cleared here, so callers remove the entry first.
     */
    private void recalculateAdjustments(
            InstanceDocumentCollection documentCollection,
            Taxonomy taxonomy,
            TaxonomyDependencyCache taxonomyDependencyCache,
            AbstractInstanceDocument instanceDocument,
            Set<AbstractInstanceDocument> affectedDocuments
    ) {
        // With IC adjustment turned off no items are computed and the map is left as it is.
        if (!documentCollection.isICAdjustmentActivated()){
            return;
        }
        ReconciliationRootElement reco = taxonomy.getReconciliationRoot();
        SummaInstanceDocumentValueManager vm = instanceDocument.getValueManager(
                documentCollection,
                taxonomy,
                taxonomyDependencyCache
        );
        PartnerDimensionNode partnerDim = reco.getPartnerDimension();
        ReconciliationItems items = getOrCreateItems(instanceDocument);

        // Plain reconciliations are scanned twice, once over receiver fields and once over
        // supplier fields, all into the same items.
        for (Iterator<ReconciliationElement> iter = reco.getReconciliations(); iter.hasNext();) {
            ReconciliationElement reconElem = iter.next();
            List<ConceptElement> fields = reconElem.getReceiverFields();
            collectPartnerDocuments(vm, partnerDim, items, reconElem, fields, affectedDocuments);
            fields = reconElem.getSupplierFields();
            collectPartnerDocuments(vm, partnerDim, items, reconElem, fields, affectedDocuments);
        }

        // Pair reconciliations contribute their pair fields with the pair element itself as the
        // reconciliation element.
        for (Iterator<PairRelationshipReconciliationElement> iter = reco.getPairReconciliations(); iter.hasNext();) {
            PairRelationshipReconciliationElement reconElem = iter.next();
            collectPartnerDocuments(vm, partnerDim, items, reconElem, reconElem.getPairFields(), affectedDocuments);
        }

        // The entry is removed when nothing was found, so the map holds no empty item sets for
        // this document.
        if(items.isEmpty()){
            reconciliationItemsMap.remove(instanceDocument);
        }
    }

    /**
     * For each concept, asks the value manager for that concept's values grouped by partner OID,
     * then records each partner as affected and adds one item per value tuple.
     */
    private void collectPartnerDocuments(
            SummaInstanceDocumentValueManager vm,
            DimensionElement partnerDim,
            ReconciliationItems items,
            AbstractReconciliationElement reconElem,
            List<ConceptElement> conceptsList,
            Set<AbstractInstanceDocument> affectedDocuments
    ) {
        for (ConceptElement concept : conceptsList) {
            // Position of the partner dimension within this concept's dimensions; the value
            // manager uses it to read the partner from each value's dimension tuple.
            int index = concept.getDimensionList().indexOf(partnerDim);
            // Maps partner OID to the dimension value tuples found for it, limited by the
            // element's drilldown restrictions.
            Map<Long, List<List<UUID>>> all = vm.getPartnerToSingleDimensionValueEntryMap(
                    concept,
                    index,
                    reconElem.getDrilldownDimensionRestrictionContainers()
            );
            for (Map.Entry<Long, List<List<UUID>>> entry : all.entrySet()) {
                Long partnerOID = entry.getKey();
                AbstractInstanceDocument doc =
                        (AbstractInstanceDocument) IdentifiableManager.current()
                                .getIdentifiableThrowRuntimeException(partnerOID);

                affectedDocuments.add(doc);
                for (List<UUID> tupleVls : entry.getValue()) {
                    // The field key combines the concept with one tuple, so each distinct tuple
                    // becomes its own item for that partner and element.
                    items.addItem(reconElem, doc, InstanceDocumentValueManager.createFieldKey(concept, tupleVls), vm);
                }
            }
        }
    }

    /**
     * Looks up the document's items, creating and storing an empty set when none exists yet.
     */
    private ReconciliationItems getOrCreateItems(AbstractInstanceDocument instanceDocument) {
        ReconciliationItems items = reconciliationItemsMap.get(instanceDocument);
        if (items == null) {
            items = new ReconciliationItems();
            reconciliationItemsMap.put(instanceDocument, items);
        }
        return items;
    }

    /**
     * Scans the whole parent collection, so the result includes the given document itself when its
     * IC data is collected.
     */
    private Set<Long> collectCollectedDocumentIds(AbstractInstanceDocument document) {
        Set<Long> result = new HashSet<>();
        InstanceDocumentCollection parentCollection =
                InstanceDocumentUtil.getParentCollection(document);
        Iterator<AbstractInstanceDocument> iter =
                parentCollection.getInstanceDocumentIterator();
        while (iter.hasNext()) {
            AbstractInstanceDocument doc = iter.next();
            if (doc.isICDataCollected()) {
                result.add(doc.getObjectID());
            }
        }
        return result;
    }

    /**
     * Reads the format written by writeChatsTo. A repeated key or a repeated reporting unit
     * replaces the earlier entry, because both loops use put.
     */
    private void loadChatsFrom(LNElement fromLegacy) {
        List<LNElement> chatElements = fromLegacy.getChildren("ChatHistory");
        for (LNElement chatElement : chatElements) {
            ReconciliationChatKey key = new ReconciliationChatKey(chatElement);
            PersistentList<ReconciliationChatMessageEntry> chatMessages = new PersistentArrayList<>();
            for (LNElement messageElement : chatElement.getChildren("MessageEntry")) {
                // Each message entry is restored with the owner OID set by the constructor before
                // this call.
                chatMessages.add(new ReconciliationChatMessageEntry(ownerOID, messageElement));
            }
            keyToReconciliationChatMessages.put(key, chatMessages);
        }

        List<LNElement> unreadElements = fromLegacy.getChildren("UnreadChat");
        for (LNElement unreadElement : unreadElements) {
            // The reporting unit OID is resolved through IdentifiableManager to the document that
            // keys the unread map.
            Long ruOid = XMLUtil.getLong(unreadElement, "reportingUnitOID");
            AbstractInstanceDocument doc = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiableThrowRuntimeException(ruOid);
            PersistentSet<ReconciliationChatKey> unreadOfDoc = new PersistentHashSet<>();
            for (LNElement chatKeyElement : unreadElement.getChildren("ChatKey")) {
                unreadOfDoc.add(new ReconciliationChatKey(chatKeyElement));
            }
            unreadChats.put(doc, unreadOfDoc);
        }
    }

    /**
     * Index order 0 to 3 must match the index constants, _ln_getFieldName and _ln_setFieldValue;
     * any other index throws.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return ownerOID;
            case 1:
                return reconciliationItemsMap;
            case 2:
                return keyToReconciliationChatMessages;
            case 3:
                return unreadChats;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Casts without checks; a null value for index 0 fails when the Long is unboxed into the long
     * field.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                ownerOID = (Long) value;
                return;
            case 1:
                reconciliationItemsMap = (PersistentMap) value;
                return;
            case 2:
                keyToReconciliationChatMessages = (PersistentMap) value;
                return;
            case 3:
                unreadChats = (PersistentMap) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Must equal the number of cases handled by the index switches.
     */
    @Override
    public int _ln_getFieldCount() {
        return 4;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "ownerOID";
            case 1:
                return "reconciliationItemsMap";
            case 2:
                return "keyToReconciliationChatMessages";
            case 3:
                return "unreadChats";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Every field is kept inline; none is swapped.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // Reads a field through the change manager of the given transaction
    private Object readField(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    /**
     * Writes the value through the transaction's change manager, so the change belongs to that
     * transaction.
     */
    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
    }

    /**
     * Swap slots are numbered after the superclass's fields: this class's index plus the
     * superclass's field count.
     */
    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Restoring constructor; it leaves the fields unset, and they get values only through
     * _ln_setFieldValue.
     */
    public ReconciliationCache(LogConstructorElement element) {
        super(element);
    }

    public ReconciliationCache(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Holds the chats of one reconciliation element between two documents and attaches them to a
     * container item, handling each document key at most once.
     */
    private final class ReconciliationChatBinding {

        private final AbstractReconciliationElement reconciliationElement;
        private final AbstractInstanceDocument document;
        private final AbstractInstanceDocument partnerDocument;
        /**
         * Deduplicates by value equality of ReconciliationDocumentKey, so two equal keys from
         * different reconciliation documents bind chat data only once.
         */
        private final Set<ReconciliationDocumentKey> handledKeys;
        private final Set<Map.Entry<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>>> chatEntries;

        private ReconciliationChatBinding(AbstractReconciliationElement reconciliationElement, AbstractInstanceDocument document, AbstractInstanceDocument partnerDocument) {
            this.handledKeys = new HashSet<>();

            this.reconciliationElement = reconciliationElement;
            this.document = document;
            this.partnerDocument = partnerDocument;

            // The chat set is taken at construction, so chats added afterwards are not seen by
            // this binding.
            this.chatEntries = collectChatEntries();
        }

        @NotNull
        private Set<Map.Entry<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>>> collectChatEntries() {
            Transaction tx = Transaction.current();

            // Reads the chat map through the current transaction's change manager rather than the
            // field itself, then keeps the chats whose key names the element and both documents.
            return ((PersistentMap<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>>) ReconciliationCache.this.readField(CHAT_MESSAGES_INDEX, tx)).entrySet()
                    .stream()
                    .filter(e -> {
                        ReconciliationChatKey chatKey = e.getKey();
                        return chatKey.getReconciliationElementUUID().equals(reconciliationElement.getElementID())
                                && chatKey.getReportingUnitOIDs().contains(document.getObjectID())
                                && chatKey.getReportingUnitOIDs().contains(partnerDocument.getObjectID());
                    })
                    .collect(Collectors.toSet());
        }

        private void bindChatData(ReconciliationContainerItems item,
                                  ReconciliationDocumentKey document) {
            Transaction tx = Transaction.current();

            // Only keys not seen yet are processed; the key is marked as handled even when no chat
            // matches.
            if (!handledKeys.contains(document)) {
                List<Map.Entry<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>>> selectedEntries =
                        chatEntries.stream()
                                .filter(e -> document.matches(e.getKey()))
                                .collect(Collectors.toList());
                // Every matching chat is passed to setChatData in turn.
                for (Map.Entry<ReconciliationChatKey, PersistentList<ReconciliationChatMessageEntry>> selectedEntry : selectedEntries) {
                    List<ReconciliationChatMessageEntryContainer> chatMessageContainers = new ArrayList<>();
                    selectedEntry.getValue().forEach(e -> chatMessageContainers.add(e.createContainer()));
                    PersistentMap<AbstractInstanceDocument, PersistentSet<ReconciliationChatKey>> unreadChats =
                            (PersistentMap) ReconciliationCache.this.readField(UNREAD_CHATS_INDEX, tx);
                    // The unread flag comes from the binding's own document, not from the key
                    // passed in under the name document.
                    PersistentSet<ReconciliationChatKey> unreadOfDocument = unreadChats.get(this.document);
                    item.setChatData(selectedEntry.getKey().createContainer(),
                            chatMessageContainers,
                            unreadOfDocument != null && unreadOfDocument.contains(selectedEntry.getKey()));
                }
                handledKeys.add(document);
            }
        }

    }

    /**
     * Persistent value that locates one reconciliation document within chats: its document id,
     * transaction currency and the view keys that give each side's role and OID.
     */
    @Persistent
    public static final class ReconciliationDocumentKey extends DefaultPersistentObject implements DefaultObjectGraphMember {

        private Name documentID;
        private UUID transactionCurrencyUUID;
        private PersistentSet<ReconciliationChatKey.ViewKey> viewKeys;

        // Indices of the persistent fields
        private static int DOCUMENT_ID_INDEX = 0;
        private static int TRANSACTION_CURRENCY_INDEX = 1;
        private static int VIEW_KEYS_INDEX = 2;
        private static int FIELD_COUNT = 3;

        /**
         * doc1 is the document holding the value and doc2 its partner; the concept of the
         * reconciliation document decides which role each side takes.
         */
        ReconciliationDocumentKey(long doc1OID, long doc2OID, AbstractReconciliationElement reconciliationElement, ReconciliationDocument reconciliationDocument) {
            viewKeys = new PersistentHashSet<>();

            // With one value per group currency, document id and currency are set to NIL, so all
            // documents of the element produce equal keys and share one chat.
            if (reconciliationElement.getDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {
                documentID = Name.NIL;
                transactionCurrencyUUID = UUID.NIL;
            } else {
                documentID = reconciliationDocument.getDocumentID();
                UUID currencyUUID = reconciliationDocument.getTransactionCurrencyID();
                // A missing currency becomes NIL so equals, hashCode and matches never see null.
                transactionCurrencyUUID = (currencyUUID == null) ? UUID.NIL : currencyUUID;
            }

            // Receiver fields are checked before supplier fields, so a concept in both lists
            // counts as receiver. Example: a receiver concept gives RECEIVER for doc1 and SUPPLIER
            // for doc2.
            if (reconciliationElement instanceof ReconciliationElement) {
                if (((ReconciliationElement) reconciliationElement).getReceiverFields()
                        .stream()
                        .map(AbstractDOMNode::getElementID)
                        .anyMatch(conceptUUID -> conceptUUID.equals(reconciliationDocument.getElementID()))) {
                    viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.RECEIVER, doc1OID));
                    viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.SUPPLIER, doc2OID));
                } else if (((ReconciliationElement) reconciliationElement).getSupplierFields()
                        .stream()
                        .map(AbstractDOMNode::getElementID)
                        .anyMatch(conceptUUID -> conceptUUID.equals(reconciliationDocument.getElementID()))) {
                    viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.SUPPLIER, doc1OID));
                    viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.RECEIVER, doc2OID));
                } else {
                    // A concept in neither list throws, so the element must own the document's
                    // concept.
                    throw new IllegalStateException("reconciliation element and reconciliation document don't belong to each other!");
                }
            } else {
                // Pair reconciliations give both documents the PAIR role.
                viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.PAIR, doc1OID));
                viewKeys.add(new ReconciliationChatKey.ViewKey(ReconciliationFieldType.PAIR, doc2OID));
            }
        }

        /**
         * Compares all three fields; handledKeys in the chat binding depends on this and on the
         * matching hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ReconciliationDocumentKey that = (ReconciliationDocumentKey) o;
            return documentID.equals(that.documentID) &&
                    transactionCurrencyUUID.equals(that.transactionCurrencyUUID) &&
                    viewKeys.equals(that.viewKeys);
        }

        @Override
        public int hashCode() {
            return Objects.hash(documentID, transactionCurrencyUUID, viewKeys);
        }

        /**
         * A chat key matches when currency and document id are equal and its view keys contain all
         * of this key's view keys; the chat key may carry more.
         */
        boolean matches(ReconciliationChatKey chatKey) {
            if (!chatKey.getCurrencyUUID().equals(this.transactionCurrencyUUID)) {
                return false;
            }

            if (!chatKey.getDocumentID().equals(this.documentID)) {
                return false;
            }

            return chatKey.getViewKeys().containsAll(this.viewKeys);
        }

        /**
         * Index order 0 to 2 must match the index constants and _ln_getFieldName.
         */
        public Object _ln_getFieldValue(int index) {
            switch (index) {
                case 0:
                    return documentID;
                case 1:
                    return transactionCurrencyUUID;
                case 2:
                    return viewKeys;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        public void _ln_setFieldValue(int index, Object value) {
            switch (index) {
                case 0:
                    documentID = (Name) value;
                    return;
                case 1:
                    transactionCurrencyUUID = (UUID) value;
                    return;
                case 2:
                    viewKeys = (PersistentSet) value;
                    return;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        /**
         * Must equal the number of cases handled by the index switches.
         */
        @Override
        public int _ln_getFieldCount() {
            return 3;
        }

        public String _ln_getFieldName(int index) {
            switch (index) {
                case 0:
                    return "documentID";
                case 1:
                    return "transactionCurrencyUUID";
                case 2:
                    return "viewKeys";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        /**
         * Every field is kept inline; none is swapped.
         */
        public boolean _ln_isSwappedField(int index) {
            switch (index) {
                case 0:
                    return false;
                case 1:
                    return false;
                case 2:
                    return false;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        // Reads a field through the change manager of the given transaction
        private Object readField(int index, Transaction transaction) {
            return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
        }

        private void writeField(Object value, int index, Transaction transaction) {
            _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
        }

        /**
         * Swap slots are numbered after the superclass's fields: this class's index plus the
         * superclass's field count.
         */
        private Object readSwapField(int index, Transaction transaction) {
            return transaction.readSwapData(this, index + super._ln_getFieldCount());
        }

        private void writeSwapField(Object value, int index, Transaction transaction) {
            transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
        }

        /**
         * Restoring constructor; it leaves the fields unset, and they get values only through
         * _ln_setFieldValue.
         */
        public ReconciliationDocumentKey(LogConstructorElement element) {
            super(element);
        }

        public ReconciliationDocumentKey(InstanceConstructorElement element) {
            super(element);
        }

    }

}
