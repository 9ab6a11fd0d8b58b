/*
 * Holds the reconciliation items of one instance document in two levels, keyed by reconciliation
 * element UUID and then by partner document object ID, and answers count, difference and
 * unread-chat queries over them. Items come into being only through getOrCreateItem, which picks
 * the subclass from the element's detail type. Every query reaches an element's items through
 * getItemsOf, so an element without items yields nothing. updateOwnValue refills the own side from
 * the value manager, while replaceValues and replaceChatHistory merge in a server-built container
 * whose keys are the same element UUIDs and object IDs.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * The reconciliation data of one instance document: per reconciliation element and partner
 * document one container items object, created by the element's detail type, and which documents
 * of the collection have collected their IC data. The server builds it; the client keeps one
 * instance, updates its own values from the value manager and takes over the server's values and
 * chats on updates.
 */
public class ReconciliationContainer implements Serializable {

    /**
     * Set by the constructor or setOwnDocumentICDataCollected; replaceValues takes the server's
     * flag over only on a total reset.
     */
    private boolean icCollected;
    /**
     * Final, so only its contents change, through the clear and addAll in
     * setDocumentICDataCollectedMap.
     */
    private final Set<Long> documentICDataCollected = new HashSet<>();
    /**
     * Reconciliation element UUID to partner document object ID to items, in the order they were
     * created.
     */
    private final Map<UUID, Map<Long, ReconciliationContainerItems>> items = new LinkedHashMap<>();

    /**
     * @param icCollected whether the own document has collected its IC data
     */
    public ReconciliationContainer(boolean icCollected) {
        this.icCollected = icCollected;
    }

    /**
     * Returns the items of the element and partner document, creating them on first use: by
     * document for SINGLE_DOCUMENT, by group currency for VALUE_PER_GROUP_CURRENCY and by field
     * otherwise.
     */
    public ReconciliationContainerItems getOrCreateItem(AbstractReconciliationElement element, InstanceDocumentTreeDataNode otherDocument) {
        // Both levels use computeIfAbsent, so a later call for the same element and partner
        // returns the existing items even if the element's detail type has changed since. The
        // inner key is the object ID only, so two nodes with the same ID share one items object.
        return items.computeIfAbsent(element.getElementID(), uuid -> new LinkedHashMap<>()).computeIfAbsent(otherDocument.getObjectID(), oid -> {
            // Any detail type other than the two named ones gets the by-field grouping. A null
            // detail type makes the switch throw NullPointerException.
            switch (element.getDetailType()) {
                case SINGLE_DOCUMENT:
                    return new ReconciliationContainerItemsByDocument(element, otherDocument);
                case VALUE_PER_GROUP_CURRENCY:
                    return new ReconciliationContainerItemsByGroupCurrency(element, otherDocument);
                default:
                    return new ReconciliationContainerItemsByField(element, otherDocument);
            }
        });
    }

    /**
     * @param documentICDataCollected the object IDs of the documents of the collection that have
     *                                collected their IC data
     */
    public void setDocumentICDataCollectedMap(Set<Long> documentICDataCollected) {
        this.documentICDataCollected.clear();
        // The argument's contents are copied, so later changes to the caller's set do not reach
        // this container.
        this.documentICDataCollected.addAll(documentICDataCollected);
    }

    public void setOwnDocumentICDataCollected(boolean icCollected) {
        this.icCollected = icCollected;
    }

    /**
     * The items of the element that hold values for the field type; with showDifferencesOnly only
     * those with a difference in one of the currencies. The list is new, so callers may sort it.
     */
    public List<ReconciliationContainerItems> getItems(AbstractReconciliationElement element, ReconciliationFieldType fieldType, boolean showDifferencesOnly,
                                                       boolean applyDifferenceLimit, List<InstanceDocumentCurrency> currencies) {
        // A fresh list is built on each call, in the order the items were created for the element.
        List<ReconciliationContainerItems> result = new ArrayList<>();
        for (ReconciliationContainerItems item : getItemsOf(element)) {
            // With showDifferencesOnly, only containsDifference decides, so an item that holds
            // values but no difference is dropped. Without it, the currencies and
            // applyDifferenceLimit are not used.
            if (showDifferencesOnly ? item.containsDifference(element, fieldType, currencies, applyDifferenceLimit) : item.containsValues(element, fieldType)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean containsTotalDifference(AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> currencies,
                                           boolean applyDifferenceLimit) {
        // Stops at the first item with a difference. Returns false when the element has no items.
        return getItemsOf(element).stream().anyMatch(item -> item.containsDifference(element, fieldType, currencies, applyDifferenceLimit));
    }

    public boolean containsValues(AbstractReconciliationElement element, ReconciliationFieldType fieldType) {
        return getItemsOf(element).stream().anyMatch(item -> item.containsValues(element, fieldType));
    }

    /**
     * @return the number of items of the root's elements of the field type that hold a difference
     * beyond the allowed limits
     */
    public int getNumberOfDifferences(ReconciliationRootElement reconciliationRoot, List<InstanceDocumentCurrency> currencies, ReconciliationFieldType fieldType) {
        int count = 0;
        for (AbstractReconciliationElement element : getElements(reconciliationRoot, fieldType)) {
            // Counts items, not fields or currencies: an item that differs in two currencies adds
            // 1. For example, two elements with three and one differing items give 4.
            count += getItems(element, fieldType, true, true, currencies).size();
        }
        return count;
    }

    /**
     * @return the number of items of the root's elements of the field type that hold values
     */
    public int getNumberOfEntries(ReconciliationRootElement reconciliationRoot, ReconciliationFieldType fieldType) {
        int count = 0;
        for (AbstractReconciliationElement element : getElements(reconciliationRoot, fieldType)) {
            // showDifferencesOnly is false, so the empty currency list and the limit flag have no
            // effect here; only containsValues decides.
            count += getItems(element, fieldType, false, true, List.of()).size();
        }
        return count;
    }

    /**
     * The differences the own document has to resolve: on the receiver side unless the supplier
     * resolves, on the supplier side unless the receiver resolves, and in pairs always.
     */
    public int getTotalNumberOfRedDifferences(ReconciliationRootElement reconciliationRoot, List<InstanceDocumentCurrency> currencies) {
        // Pair differences always count. For example, 2 pair, 3 receiver and 1 supplier
        // differences give 5 with RECEIVER_RESOLVES, 3 with SUPPLIER_RESOLVES and 6 for any other
        // type.
        int count = getNumberOfDifferences(reconciliationRoot, currencies, ReconciliationFieldType.PAIR);
        switch (reconciliationRoot.getServiceRelationshipReconciliationType()) {
            case RECEIVER_RESOLVES:
                return count + getNumberOfDifferences(reconciliationRoot, currencies, ReconciliationFieldType.RECEIVER);
            case SUPPLIER_RESOLVES:
                return count + getNumberOfDifferences(reconciliationRoot, currencies, ReconciliationFieldType.SUPPLIER);
            default:
                return count + getNumberOfDifferences(reconciliationRoot, currencies, ReconciliationFieldType.RECEIVER)
                       + getNumberOfDifferences(reconciliationRoot, currencies, ReconciliationFieldType.SUPPLIER);
        }
    }

    /**
     * @return true if a chat of the root's elements of the field type, seen by the document in that
     * role, has unread messages
     */
    public boolean containsUnreadReconciliationChats(long documentOID, ReconciliationRootElement reconciliationRoot, ReconciliationFieldType fieldType) {
        // Returns at the first element with a matching unread chat, so later elements are not
        // checked.
        for (AbstractReconciliationElement element : getElements(reconciliationRoot, fieldType)) {
            if (containsUnreadReconciliationChatMessages(documentOID, element, fieldType)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUnreadReconciliationChatMessages(long documentOID, AbstractReconciliationElement element, ReconciliationFieldType fieldType) {
        // The view key pairs the field type with the document's object ID. An item matches when
        // one of its unread chat keys lists this view key.
        ReconciliationChatKeyContainer.ViewKeyContainer viewKey = new ReconciliationChatKeyContainer.ViewKeyContainer(fieldType, documentOID);
        return getItemsOf(element).stream().anyMatch(item -> item.containsUnreadMessages(viewKey));
    }

    public boolean containsUnreadReconciliationChatMessages() {
        // Ignores roles and elements: true as soon as any item of any element has any unread chat.
        return allItems().stream().anyMatch(ReconciliationContainerItems::containsUnreadMessages);
    }

    /**
     * Reads the own values of the concept anew from the value manager into the items of every
     * element that compares the concept: per partner document, one container set per combination of
     * dimension elements that holds values.
     */
    public void updateOwnValue(ReconciliationRootElement reconciliationRoot, ConceptElement concept, SummaInstanceDocumentValueManager valueManager) {
        // An inactive root leaves every item untouched, including the own values that would
        // otherwise be removed below.
        if (!reconciliationRoot.isActive()) {
            return;
        }
        // -1 when the concept's dimension list does not contain the root's partner dimension.
        int partnerDimensionIndex = concept.getDimensionList().indexOf(reconciliationRoot.getPartnerDimension());
        // Plain and pair reconciliations go into one list because comparesConcept handles both
        // kinds.
        List<AbstractReconciliationElement> elements = new ArrayList<>();
        reconciliationRoot.getReconciliations().forEachRemaining(elements::add);
        reconciliationRoot.getPairReconciliations().forEachRemaining(elements::add);
        for (AbstractReconciliationElement element : elements) {
            if (!comparesConcept(element, concept)) {
                continue;
            }
            // Old own values of this concept are removed from every item of the element first, so
            // values that are gone from the document do not linger. This happens even when the
            // partner dimension is missing.
            for (ReconciliationContainerItems item : getItemsOf(element)) {
                item.removeOwnValuesForField(concept.getElementID());
            }
            // Without the partner dimension, the element keeps no own values for this concept
            // after the removal above.
            if (partnerDimensionIndex < 0) {
                continue;
            }
            // Keyed by partner document object ID. Each inner list is one dimension key, which the
            // loop below turns into a field key with the concept.
            Map<Long, List<List<UUID>>> partnerValues =
                    valueManager.getPartnerToSingleDimensionValueEntryMap(concept, partnerDimensionIndex, element.getDrilldownDimensionRestrictionContainers());
            for (Map.Entry<Long, List<List<UUID>>> entry : partnerValues.entrySet()) {
                InstanceDocumentTreeDataNode partner = findPartner(entry.getKey(), valueManager);
                // A partner that cannot be resolved to a tree node is skipped, and no item is
                // created for it.
                if (partner == null) {
                    continue;
                }
                // Creates the item if this partner had none yet, so reading own values can add
                // items as well as fill them.
                ReconciliationContainerItems item = getOrCreateItem(element, partner);
                for (List<UUID> dimensionKey : entry.getValue()) {
                    // The factory may yield several containers for one field key, and each of them
                    // is added as an own value.
                    for (ReconciliationItemContainer container : ReconciliationItemContainerFactory.build(valueManager,
                            InstanceDocumentValueManager.createFieldKey(concept, dimensionKey))) {
                        item.addOwnValue(container);
                    }
                }
            }
        }
    }

    public void taxonomyChanged() {
        // Forwards to every item. The base implementation does nothing, so only subclasses react.
        for (ReconciliationContainerItems item : allItems()) {
            item.taxonomyChanged();
        }
    }

    /**
     * Takes over the values of a container the server built. A total reset takes its items as they
     * are. Otherwise the own values here stay, the other values are replaced by the ones of the
     * matching items, and items only the server knows are added.
     */
    public void replaceValues(ReconciliationContainer container, boolean totalReset) {
        // The collected set is taken over in both modes, but the own icCollected flag only on a
        // total reset.
        setDocumentICDataCollectedMap(container.documentICDataCollected);
        if (totalReset) {
            icCollected = container.icCollected;
            items.clear();
            // Each element's inner map is copied, but the item objects themselves are shared with
            // the given container.
            container.items.forEach((elementUUID, itemsOfElement) -> items.put(elementUUID, new LinkedHashMap<>(itemsOfElement)));
            return;
        }
        // Local items the server does not hold keep their own values and stay in place, but lose
        // their partner values.
        for (ReconciliationContainerItems item : allItems()) {
            if (container.getItem(item) == null) {
                item.clearOtherValues();
            }
        }
        // Elements and partners new to this container are appended after the existing ones, in the
        // server's order. Added items are the server's objects, not copies.
        container.items.forEach((elementUUID, itemsOfElement) -> itemsOfElement.forEach((documentOID, newItem) -> {
            Map<Long, ReconciliationContainerItems> current = items.computeIfAbsent(elementUUID, uuid -> new LinkedHashMap<>());
            ReconciliationContainerItems item = current.get(documentOID);
            if (item == null) {
                current.put(documentOID, newItem);
            } else {
                // Clearing first makes the copy a replacement rather than a merge. The local
                // item's own values stay as they are.
                item.clearOtherValues();
                item.copyOtherValuesFrom(newItem);
            }
        }));
    }

    /**
     * Takes over the chats of the matching items of a container the server built; items it does
     * not hold lose their chats.
     */
    public void replaceChatHistory(ReconciliationContainer container) {
        // A local item the server does not hold gets null and so loses all chats and unread flags.
        // Items that exist only on the server are not added.
        for (ReconciliationContainerItems item : allItems()) {
            item.copyChatDataFrom(container.getItem(item));
        }
    }

    /**
     * Called on the server's container with a local item as the key. Returns null when either the
     * element level or the partner level is missing.
     */
    private ReconciliationContainerItems getItem(ReconciliationContainerItems item) {
        Map<Long, ReconciliationContainerItems> itemsOfElement = items.get(item.getReconciliationElementUUID());
        return itemsOfElement == null ? null : itemsOfElement.get(item.getOtherDocument().getObjectID());
    }

    /**
     * An unknown element yields an empty immutable list, so callers can iterate without a null
     * check.
     */
    private Collection<ReconciliationContainerItems> getItemsOf(AbstractReconciliationElement element) {
        Map<Long, ReconciliationContainerItems> itemsOfElement = items.get(element.getElementID());
        return itemsOfElement == null ? List.of() : itemsOfElement.values();
    }

    /**
     * A snapshot: the maps can change after the call without affecting the returned list.
     */
    private List<ReconciliationContainerItems> allItems() {
        List<ReconciliationContainerItems> result = new ArrayList<>();
        items.values().forEach(itemsOfElement -> result.addAll(itemsOfElement.values()));
        return result;
    }

    /**
     * The plain reconciliations for RECEIVER and SUPPLIER, the pair reconciliations for PAIR.
     */
    private static List<AbstractReconciliationElement> getElements(ReconciliationRootElement reconciliationRoot, ReconciliationFieldType fieldType) {
        List<AbstractReconciliationElement> elements = new ArrayList<>();
        Iterator<? extends AbstractReconciliationElement> iterator =
                fieldType == ReconciliationFieldType.PAIR ? reconciliationRoot.getPairReconciliations() : reconciliationRoot.getReconciliations();
        iterator.forEachRemaining(elements::add);
        return elements;
    }

    private static boolean comparesConcept(AbstractReconciliationElement element, ConceptElement concept) {
        // Anything that is not a ReconciliationElement is cast to
        // PairRelationshipReconciliationElement; any other subclass would throw
        // ClassCastException.
        if (element instanceof ReconciliationElement) {
            return ((ReconciliationElement) element).getReceiverFields().contains(concept) || ((ReconciliationElement) element).getSupplierFields().contains(concept);
        }
        return ((PairRelationshipReconciliationElement) element).getPairFields().contains(concept);
    }

    /**
     * The view of the partner document: from the items that already exist, else from the partner
     * translation of the value manager.
     */
    private InstanceDocumentTreeDataNode findPartner(long documentOID, SummaInstanceDocumentValueManager valueManager) {
        // Reuses a node an item already holds, so items of one partner share that node where
        // possible. This scans all items on every call.
        for (ReconciliationContainerItems item : allItems()) {
            if (item.getOtherDocument().getObjectID() == documentOID) {
                return item.getOtherDocument();
            }
        }
        // Otherwise takes the first key of the value manager's translation map that has this
        // object ID and is an InstanceDocumentTreeDataNode. Returns null when no key qualifies.
        for (IdentifiableView view : valueManager.getDimensionElementUUIDTranslationMap().keySet()) {
            if (view.getObjectID() == documentOID && view instanceof InstanceDocumentTreeDataNode) {
                return (InstanceDocumentTreeDataNode) view;
            }
        }
        return null;
    }
}
