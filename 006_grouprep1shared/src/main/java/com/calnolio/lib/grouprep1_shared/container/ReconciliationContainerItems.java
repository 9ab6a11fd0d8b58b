/*
 * Holds the own and partner values of one reconciliation element for one partner document,
 * together with the chat state about them. Subclasses store the values and decide on differences.
 * This class keeps the chat maps and the static helpers the subclasses share: getOwnFields and
 * getOtherFields map a field type to its concept lists, and isDifference judges one currency's
 * totals. ReconciliationContainer creates the items, adds and removes own values, copies partner
 * values and chat data between items, and asks containsValues and containsDifference.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.util.FormattedNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reconciliation values of one reconciliation element between the own instance document and
 * one partner document: the own values and the values the partner reported, grouped by field, and
 * the chats about them. The subclasses group the values by group currency, by transaction currency
 * or by single document.
 */
public abstract class ReconciliationContainerItems implements Serializable {

    /**
     * The element is kept by its UUID only, so that serializing the items does not carry the
     * taxonomy along.
     */
    private final UUID reconciliationElementUUID;
    /**
     * Its object ID is the inner key under which ReconciliationContainer files this item.
     */
    private final InstanceDocumentTreeDataNode otherDocument;

    /**
     * Messages per chat key, in the order the keys were first set.
     */
    private final Map<ReconciliationChatKeyContainer, List<ReconciliationChatMessageEntryContainer>> chatHistory = new LinkedHashMap<>();
    /**
     * Every key here also has an entry in chatHistory, because setChatData and copyChatDataFrom
     * always write both together.
     */
    private final Set<ReconciliationChatKeyContainer> unreadChats = new HashSet<>();

    ReconciliationContainerItems(AbstractReconciliationElement element, InstanceDocumentTreeDataNode otherDocument) {
        this.reconciliationElementUUID = element.getElementID();
        this.otherDocument = otherDocument;
    }

    /**
     * ReconciliationContainer passes its currency list as includeOtherFacts.
     * getNumberOfDifferences always calls this with the limit applied.
     */
    public abstract boolean containsDifference(AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                               List<InstanceDocumentCurrency> includeOtherFacts, boolean applyDifferenceLimit);

    public abstract void addOwnValue(ReconciliationItemContainer container);

    public abstract void addOtherValue(ReconciliationItemContainer container);

    public abstract boolean containsOwnValues(List<ConceptElement> fieldElements);

    public abstract boolean containsOtherValues(List<ConceptElement> fieldElements);

    public abstract long getOwnLongValue(@NotNull ConceptElement element, @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo,
                                         @NotNull Name taxonomyElementPrefix);

    public abstract long getOtherLongValue(@NotNull ConceptElement element, @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo,
                                           @NotNull Name taxonomyElementPrefix);

    /**
     * Package-private, so only code in this package, such as ReconciliationContainer, changes
     * values wholesale.
     */
    abstract void clearOwnValues();

    abstract void clearOtherValues();

    abstract void removeOwnValuesForField(UUID uuid);

    abstract void copyOtherValuesFrom(ReconciliationContainerItems value);

    /**
     * Called when the currencies or the taxonomy changed; subclasses drop what they derived from
     * them.
     */
    protected void taxonomyChanged() {
    }

    public InstanceDocumentTreeDataNode getOtherDocument() {
        return otherDocument;
    }

    UUID getReconciliationElementUUID() {
        return reconciliationElementUUID;
    }

    /**
     * Whether the own fields of the field type hold own values or the fields of the other side hold
     * values of the partner.
     */
    boolean containsValues(AbstractReconciliationElement element, ReconciliationFieldType fieldType) {
        // Own values are checked on the own side and partner values on the opposite side, for
        // example own receiver fields or partner supplier fields for RECEIVER. Partner values are
        // not checked when own values exist.
        return containsOwnValues(getOwnFields(element, fieldType)) || containsOtherValues(getOtherFields(element, fieldType));
    }

    /**
     * @return the currency with the given ID, or null when the list holds none or the ID is null
     */
    @Nullable
    public InstanceDocumentCurrency getCurrency(@Nullable UUID currencyID, List<InstanceDocumentCurrency> instanceDocumentCurrencies) {
        for (InstanceDocumentCurrency currency : instanceDocumentCurrencies) {
            // equals is called on the stored ID, so a null currencyID matches no currency and the
            // method returns null.
            if (currency.getCurrencyID().equals(currencyID)) {
                return currency;
            }
        }
        return null;
    }

    /**
     * @return the value formatted with the currency's decimal digits, or null without a currency
     */
    @Nullable
    public FormattedNumber getFormattedNumber(long value, @Nullable InstanceDocumentCurrency currency) {
        return currency == null ? null : new FormattedNumber(value, currency.getDecimalDigits(), false);
    }

    /**
     * The messages of the chat are replaced, and its unread flag is set as given.
     */
    public void setChatData(ReconciliationChatKeyContainer chatKey, List<ReconciliationChatMessageEntryContainer> messages, boolean unread) {
        // The messages are copied, so later changes to the caller's list do not reach the stored
        // chat.
        chatHistory.put(chatKey, new ArrayList<>(messages));
        if (unread) {
            unreadChats.add(chatKey);
        } else {
            unreadChats.remove(chatKey);
        }
    }

    /**
     * @return the messages of the chat, an empty list when none are known here
     */
    public List<ReconciliationChatMessageEntryContainer> getChatHistory(ReconciliationChatKeyContainer chatKey) {
        List<ReconciliationChatMessageEntryContainer> messages = chatHistory.get(chatKey);
        // The view wraps the list stored at the time of the call. Because setChatData stores a new
        // list, a view taken earlier keeps showing the old messages.
        return messages == null ? Collections.emptyList() : Collections.unmodifiableList(messages);
    }

    public boolean containsUnreadMessages(ReconciliationChatKeyContainer chatKey) {
        return unreadChats.contains(chatKey);
    }

    /**
     * @return true if a chat with unread messages involves the document in the given role
     */
    public boolean containsUnreadMessages(ReconciliationChatKeyContainer.ViewKeyContainer viewKey) {
        // Only unread keys are searched, so a read chat never matches, whatever its view keys.
        for (ReconciliationChatKeyContainer chatKey : unreadChats) {
            if (chatKey.getViewKeyContainers().contains(viewKey)) {
                return true;
            }
        }
        return false;
    }

    boolean containsUnreadMessages() {
        return !unreadChats.isEmpty();
    }

    void copyChatDataFrom(@Nullable ReconciliationContainerItems value) {
        // Clearing first makes the result match the source exactly, and a null source leaves the
        // item with no chats. The message lists are shared with the source, not copied.
        chatHistory.clear();
        unreadChats.clear();
        if (value != null) {
            chatHistory.putAll(value.chatHistory);
            unreadChats.addAll(value.unreadChats);
        }
    }

    /**
     * The fields whose own values count for the field type: the receiver fields for RECEIVER, the
     * supplier fields for SUPPLIER and the pair fields for PAIR. RECEIVER and SUPPLIER need a
     * ReconciliationElement and PAIR a PairRelationshipReconciliationElement, or the cast throws
     * ClassCastException.
     */
    static List<ConceptElement> getOwnFields(AbstractReconciliationElement element, ReconciliationFieldType fieldType) {
        switch (fieldType) {
            case RECEIVER:
                return ((ReconciliationElement) element).getReceiverFields();
            case SUPPLIER:
                return ((ReconciliationElement) element).getSupplierFields();
            case PAIR:
                return ((PairRelationshipReconciliationElement) element).getPairFields();
            default:
                // Reached only for a field type outside the three cases. A null fieldType throws
                // NullPointerException at the switch instead.
                throw new IllegalArgumentException("snh: illegal ReconciliationFieldType");
        }
    }

    /**
     * The fields whose values of the partner count for the field type: the opposite side, or the
     * pair fields again for PAIR.
     */
    static List<ConceptElement> getOtherFields(AbstractReconciliationElement element, ReconciliationFieldType fieldType) {
        switch (fieldType) {
            case RECEIVER:
                return ((ReconciliationElement) element).getSupplierFields();
            case SUPPLIER:
                return ((ReconciliationElement) element).getReceiverFields();
            case PAIR:
                return ((PairRelationshipReconciliationElement) element).getPairFields();
            default:
                throw new IllegalArgumentException("snh: illegal ReconciliationFieldType");
        }
    }

    /**
     * The difference rule of ReconciliationContainerItemsByGroupCurrency for totals in one currency:
     * the difference is the sum of the own and the other total. Without the limit, or where the
     * element allows no differences, any non-zero difference counts. With it, the difference must be
     * strictly above the absolute threshold of the currency and, for a positive relative threshold
     * (one percent is 100), the relative difference must be above that too; a negative relative
     * threshold allows every difference.
     */
    static boolean isDifference(AbstractReconciliationElement element, @Nullable InstanceDocumentCurrency currency, long ownTotal, long otherTotal,
                                boolean applyDifferenceLimit) {
        // Own and partner totals cancel out when they match: own 500 and other -500 give 0, while
        // own 500 and other -440 give 60.
        long absoluteDifference = Math.abs(ownTotal + otherTotal);
        // A missing currency also falls back to the strict rule, because the thresholds are looked
        // up by currency ID.
        if (currency == null || !applyDifferenceLimit || !element.areDifferencesAllowed()) {
            return absoluteDifference != 0;
        }
        long thresholdAbsolute = element.getDifferenceValue(currency.getCurrencyID()).longValue();
        long thresholdRelative = element.getPercentageDifferenceValue(currency.getCurrencyID()).longValue();
        // For example, with own 1000, other -940 and an absolute threshold of 50, the difference
        // of 60 gets past this check.
        if (absoluteDifference <= thresholdAbsolute) {
            return false;
        }
        // A zero relative threshold adds no second test, so exceeding the absolute threshold is
        // enough.
        if (thresholdRelative == 0) {
            return true;
        }
        // Continuing the example, a relative threshold of 500 (5 percent) against a relative
        // difference of 600 counts as a difference. A threshold of 1000 would not count it.
        return thresholdRelative > 0 && getPercentageDifference(ownTotal, otherTotal) > thresholdRelative;
    }

    /**
     * The relative difference with four decimal digits, so one percent is 100. Two zero totals
     * give NaN, which Math.round turns into 0.
     */
    static long getPercentageDifference(long ownTotal, long otherTotal) {
        // Divides by the larger absolute total. Own 200 and other -150 give 50 / 200 = 0.25. When
        // one total is zero, the ratio is 1 or -1.
        double ratio = (ownTotal + otherTotal) / (double) Math.max(Math.abs(ownTotal), Math.abs(otherTotal));
        // 0.25 times 10^4 gives 2500, which is 25 percent. The absolute value removes the sign of
        // the sum.
        return Math.round(Math.abs(ratio * StrictMath.pow(10, 4)));
    }

    static boolean matchesCurrency(@Nullable UUID transactionCurrencyUUID, @Nullable UUID currencyUUID) {
        return Util.equals(transactionCurrencyUUID, currencyUUID);
    }
}
