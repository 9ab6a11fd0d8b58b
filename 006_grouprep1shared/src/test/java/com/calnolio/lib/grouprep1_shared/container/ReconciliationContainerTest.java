/*
 * Exercises the container items through ReconciliationContainer, using one receiver field, one
 * supplier field, a partner document and the currencies EUR and USD. The first test checks that
 * group-currency items convert values into EUR and weigh the difference against the absolute and
 * relative limits. The second checks that single-document items balance each document while
 * per-field items balance across documents. The third counts differences and merges a server
 * container into a client model through update, chat and reset operations. Values are longs in
 * hundredths, so 100000 stands for 1000.00.
 */
package com.calnolio.lib.grouprep1_shared.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

class ReconciliationContainerTest {

    /**
     * The first test converts USD values into EUR totals.
     */
    private static final InstanceDocumentCollectionCurrencyContainer EUR =
            new InstanceDocumentCollectionCurrencyContainer(UUID.fromString("00000000-0000-0000-0000-000000000001"), Name.valueOf("EUR"), 2, 1, 1, true);
    private static final InstanceDocumentCollectionCurrencyContainer USD =
            new InstanceDocumentCollectionCurrencyContainer(UUID.fromString("00000000-0000-0000-0000-000000000002"), Name.valueOf("USD"), 2, 0.8, 0.9, false);
    /**
     * List order is the order in which containsDifference tries the currencies.
     */
    private static final List<InstanceDocumentCurrency> CURRENCIES = List.of(EUR, USD);

    /**
     * Fresh elements; their element IDs serve as the field UUIDs of every posting, which ties
     * postings to the fields of the reconciliation.
     */
    private final ConceptElement receiverField = new ConceptElement();
    private final ConceptElement supplierField = new ConceptElement();
    /**
     * The chat key and the server update in the third test refer to this partner as 42.
     */
    private final InstanceDocumentTreeDataNode partner = document(42);

    static InstanceDocumentTreeDataNode document(long oid) {
        // Only the oid varies, and the update test relies on document(42) from another container
        // matching this partner's item.
        return new InstanceDocumentTreeDataNode(oid, 1, Name.valueOf("RU " + oid), Name.valueOf("Book"), null, TaxonomyWorkspaceType.GROUP_REPORTING, URIPath.NIL, false);
    }

    static void set(AbstractDOMNode node, String key, Object value) {
        // Sets attributes through the node's edit controller, so the tests configure elements by
        // key rather than by setters.
        node.getEditController().setValue(null, key, value);
    }

    /**
     * The detail type decides which item class getOrCreateItem creates for this element.
     */
    private ReconciliationElement reconciliation(AbstractReconciliationElement.DetailType detailType) {
        ReconciliationElement element = new ReconciliationElement();
        set(element, "receiverFields", List.of(receiverField));
        set(element, "suppliereFields", List.of(supplierField));
        set(element, "keyDetailType", detailType);
        return element;
    }

    /**
     * Limits are set only for EUR, the currency the difference is measured in.
     */
    private static void allowDifferences(AbstractReconciliationElement element, long absolute, long relative) {
        set(element, "keyDifferencesAllowed", true);
        set(element, "keyDifferenceValues", Map.of(EUR.getCurrencyID(), new FormattedNumber(absolute, 2, false)));
        set(element, "keyPercentageDifferenceValues", Map.of(EUR.getCurrencyID(), new FormattedNumber(relative, 0, false)));
    }

    @Test
    void groupCurrencyDifferenceIsOwnPlusOtherInGroupCurrencyAboveTheThresholds() {
        // A fresh element per test keeps limits and period types from leaking between tests.
        ReconciliationElement element = reconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY);
        ReconciliationContainerItems items = new ReconciliationContainer(true).getOrCreateItem(element, partner);
        // own 1000.00 USD at the duration rate 0.9 is 900.00 EUR; the partner reports -890.00 EUR
        items.addOwnValue(new LocalCurrencyContainer(receiverField.getElementID(), USD.getCurrencyID(), 100000, 1));
        // 90000 own in EUR plus -89000 other gives 1000.
        items.addOtherValue(new LocalCurrencyContainer(supplierField.getElementID(), EUR.getCurrencyID(), -89000, 1));
        // Checks that this detail type yields group-currency items.
        ReconciliationContainerItemsByGroupCurrency byGroupCurrency = assertInstanceOf(ReconciliationContainerItemsByGroupCurrency.class, items);

        // The result is in hundredths of EUR: 1000 means 10.00.
        assertEquals(1000, byGroupCurrency.getTotalDifferenceSignedForGroupCurrency(element, ReconciliationFieldType.RECEIVER, CURRENCIES));
        assertEquals("S", byGroupCurrency.getTotalDifferenceDebitCreditInGroupCurrency(element, ReconciliationFieldType.RECEIVER, CURRENCIES));
        // No limits are set yet, so applying them changes nothing.
        assertTrue(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        // the supplier side holds no own supplier and no other receiver values
        assertFalse(items.containsDifference(element, ReconciliationFieldType.SUPPLIER, CURRENCIES, false));

        // An absolute limit equal to the difference suppresses it.
        allowDifferences(element, 1000, 0);
        assertFalse(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true), "not strictly above the absolute limit");
        assertTrue(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, false), "limits apply only when asked for");
        // One below the difference, so the absolute limit is exceeded again.
        allowDifferences(element, 999, 0);
        assertTrue(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        // 10.00 of 900.00 is 1.11 %, so 111 with four digits
        allowDifferences(element, 999, 112);
        // The absolute limit is exceeded but the relative one is not, and that is enough to
        // suppress the difference.
        assertFalse(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        // Both limits are now exceeded.
        allowDifferences(element, 999, 110);
        assertTrue(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        // The test expects a negative relative limit to report no difference.
        allowDifferences(element, 999, -1);
        assertFalse(items.containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true));

        // instant fields are converted at the instant rate: 800.00 - 890.00
        set(receiverField, "keyPeriodType", PeriodTypeEnum.INSTANT_TYPE);
        // Only the receiver field changes period type; the supplier value is already in EUR: 80000
        // - 89000 = -9000.
        assertEquals(-9000, byGroupCurrency.getTotalDifferenceSignedForGroupCurrency(element, ReconciliationFieldType.RECEIVER, CURRENCIES));
    }

    @Test
    void singleDocumentsBalanceOnTheirOwnWhileFieldsBalanceInTotal() {
        // Same fields and same postings under two detail types, to compare per-document and
        // per-field balancing.
        ReconciliationElement byDocument = reconciliation(AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT);
        ReconciliationElement byField = reconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION);
        ReconciliationContainer container = new ReconciliationContainer(true);
        // Each element gets its own item from the shared container, filled with identical data.
        for (AbstractReconciliationElement element : List.of(byDocument, byField)) {
            ReconciliationContainerItems items = container.getOrCreateItem(element, partner);
            // documents A and B are each 5.00 off, in opposite directions
            items.addOwnValue(posting(receiverField, "A", 10000));
            // A nets 10000 - 9500 = 500 and B nets 5000 - 5500 = -500.
            items.addOwnValue(posting(receiverField, "B", 5000));
            items.addOtherValue(posting(supplierField, "A", -9500));
            items.addOtherValue(posting(supplierField, "B", -5500));
        }
        ReconciliationContainerItemsByDocument items = assertInstanceOf(ReconciliationContainerItemsByDocument.class, container.getOrCreateItem(byDocument, partner));
        // A second call returns the same instance rather than a new one.
        assertSame(items, container.getOrCreateItem(byDocument, partner));

        // Both documents differ, and they come back in the order they were first added.
        assertEquals(List.of(Name.valueOf("A"), Name.valueOf("B")), items.getAllDocuments(byDocument, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        assertEquals(500, items.getTotalDifferenceSignedForCurrency(byDocument, ReconciliationFieldType.RECEIVER, EUR, Name.valueOf("A")));
        assertTrue(container.containsTotalDifference(byDocument, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        // Per field the total is 15000 - 15000 = 0, so the two document differences cancel.
        assertFalse(container.containsTotalDifference(byField, ReconciliationFieldType.RECEIVER, CURRENCIES, true));
        assertTrue(items.containsValues(byDocument, ReconciliationFieldType.RECEIVER, EUR.getCurrencyID(), Name.valueOf("B")));
        // Null asks for values without a transaction currency, and every posting is in EUR.
        assertFalse(items.containsValues(byDocument, ReconciliationFieldType.RECEIVER, null, Name.valueOf("B")));
    }

    private static SingleDocumentContainer posting(ConceptElement field, String documentID, long value) {
        // An EUR posting for the field and document; the remaining constructor arguments are the
        // same for every posting.
        return new SingleDocumentContainer(field.getElementID(), EUR.getCurrencyID(), value, EUR.getCurrencyID(), value, Name.valueOf(documentID), null, -1, 1, null, null);
    }

    @Test
    void countsDifferencesTheDocumentMustResolveAndTakesOverTheServersValuesAndChats() {
        ReconciliationElement element = reconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY);
        ReconciliationRootElement root = new ReconciliationRootElement();
        root.addChild(null, element);
        ReconciliationContainer client = new ReconciliationContainer(true);
        // An own value with no other value is a difference.
        client.getOrCreateItem(element, partner).addOwnValue(new LocalCurrencyContainer(receiverField.getElementID(), EUR.getCurrencyID(), 100, 1));
        assertEquals(1, client.getNumberOfDifferences(root, CURRENCIES, ReconciliationFieldType.RECEIVER));
        assertEquals(1, client.getTotalNumberOfRedDifferences(root, CURRENCIES));
        set(root, "keyReconciliationType", ReconciliationType.SUPPLIER_RESOLVES);
        // Under SUPPLIER_RESOLVES, this receiver-side difference no longer counts as red.
        assertEquals(0, client.getTotalNumberOfRedDifferences(root, CURRENCIES));

        ReconciliationContainer server = new ReconciliationContainer(true);
        // The server holds the partner's matching -100 and a second item, for document 43, that
        // the client lacks.
        server.getOrCreateItem(element, document(42)).addOtherValue(new LocalCurrencyContainer(supplierField.getElementID(), EUR.getCurrencyID(), -100, 1));
        server.getOrCreateItem(element, document(43)).addOtherValue(new LocalCurrencyContainer(supplierField.getElementID(), EUR.getCurrencyID(), -7, 1));
        ReconciliationDataModel model = new ReconciliationDataModel(client, 1);
        // UPDATE takes over the server's other values into the client model.
        new ReconciliationUpdateOperation(server, ReconciliationUpdateOperation.ReconciliationUpdateType.UPDATE).update(model);
        List<ReconciliationContainerItems> items = client.getItems(element, ReconciliationFieldType.RECEIVER, false, true, CURRENCIES);
        // One item for the partner and one newly created for document 43.
        assertEquals(2, items.size());
        assertFalse(items.get(0).containsDifference(element, ReconciliationFieldType.RECEIVER, CURRENCIES, true), "own 100 stays, other -100 comes in");
        // With the differences-only flag, only the item for 43 remains: -7 with no own value.
        assertEquals(List.of(items.get(1)), client.getItems(element, ReconciliationFieldType.RECEIVER, true, true, CURRENCIES));

        // A chat key linking the receiver view of 1 and the supplier view of 42 for this element
        // in EUR.
        ReconciliationChatKeyContainer chat = new ReconciliationChatKeyContainer(element.getElementID(), Set.of(1L, 42L), EUR.getCurrencyID(), Name.NIL,
                Set.of(new ReconciliationChatKeyContainer.ViewKeyContainer(ReconciliationFieldType.RECEIVER, 1), new ReconciliationChatKeyContainer.ViewKeyContainer(ReconciliationFieldType.SUPPLIER, 42)));
        server.getOrCreateItem(element, document(42)).setChatData(chat, List.of(), true);
        // IC_CHAT carries only chat data across.
        new ReconciliationUpdateOperation(server, ReconciliationUpdateOperation.ReconciliationUpdateType.IC_CHAT).update(model);
        assertTrue(client.containsUnreadReconciliationChats(1, root, ReconciliationFieldType.RECEIVER));
        // The test expects the unread chat to be reported for the receiver view only.
        assertFalse(client.containsUnreadReconciliationChats(1, root, ReconciliationFieldType.SUPPLIER));

        // TOTAL_RESET from an empty server container leaves the client with no entries.
        new ReconciliationUpdateOperation(new ReconciliationContainer(false), ReconciliationUpdateOperation.ReconciliationUpdateType.TOTAL_RESET).update(model);
        assertEquals(0, client.getNumberOfEntries(root, ReconciliationFieldType.RECEIVER));
    }
}
