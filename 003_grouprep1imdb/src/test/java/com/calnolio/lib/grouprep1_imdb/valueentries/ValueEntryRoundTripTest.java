/*
 * Checks that each kind of value entry a report unit can hold survives a full round trip. The
 * entry becomes its persistent form, is written to an XML element, is read back through the
 * factory, is stored in the unit and is converted back to an editor entry. The tests that use a
 * unit first create the root in its own write, then build a book with two currencies and one
 * report unit through unitInBook, and run the round trip in a further write. entries supplies one
 * sample per kind, keyed by made-up concept UUIDs, and the checks rely on the entries' equals. A
 * last test checks that an element naming a class that does not exist is refused.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountPerTransactionEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.lib.grouprep1_imdb.GroupReportCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.imdb.IMDB;
import ln.xml.LNElement;

/** Every kind of value entry goes editor entry, persistent, XML, persistent and back unchanged, as the report units keep them. */
class ValueEntryRoundTripTest {

    /**
     * All books and units here use the group-reporting workspace type.
     */
    private static final TaxonomyWorkspaceType GR = TaxonomyWorkspaceType.GROUP_REPORTING;

    /**
     * Builds an amount with two decimals, so amount(50000) is 500.00 and amount(-2500) is -25.00;
     * the percentage and decimal samples call FormattedNumber directly with false as the last
     * argument instead.
     */
    private static FormattedNumber amount(long cents) {
        return new FormattedNumber(cents, 2, true);
    }

    /**
     * Makes a distinct, readable UUID from a small number by zero-padding it into the last group:
     * uuid(7) gives 00000000-0000-0000-0000-000000000007. Concept keys (1 to 17) are kept apart
     * from member IDs (101 and up) and choice IDs (201 and up), so no key collides with a
     * referenced ID.
     */
    private static UUID uuid(int n) {
        return UUID.fromString(String.format("00000000-0000-0000-0000-%012d", n));
    }

    /** The report unit's book with its currencies EUR (the unit's) and USD, and the unit. */
    private static InstanceDocument unitInBook() {
        // Must run inside a write after SummaRoot.create, since it hangs the new book under
        // SummaRoot.current()'s root node and only then initialises the book's root folders.
        InstanceDocumentCollection book = new GroupReportCollection(GR);
        SummaRoot.current().getRootNode().addChild(book);
        book.initRootFolders(GR);
        // The currencies are added in this order, so index 0 is EUR and index 1 is USD; currency()
        // and the samples in entries depend on that order.
        book.addCurrency(new InstanceDocumentCurrency(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2)));
        book.addCurrency(new InstanceDocumentCurrency(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("USD"), 2)));
        // The unit gets its own EUR container; it is placed in the book's report-unit folder
        // before its currency identifier is set to the book's first currency.
        InstanceDocument unit = new InstanceDocument(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2), GR);
        book.getReportUnitRootFolder().addChild(unit);
        unit.setCurrencyIdentifier(book.getCurrencies().get(0).getIdentifier());
        return unit;
    }

    /**
     * Turns the book's currency at the given index into a container that carries the book's
     * conversion map and group currency, the form the transaction samples take; indexes 0 and 1
     * exist only after unitInBook has added both currencies.
     */
    private static InstanceDocumentCollectionCurrencyContainer currency(InstanceDocumentCollection book, int index) {
        return book.getCurrencies().get(index).createContainer(book.getCurrencyConversionMap(), book.getGroupCurrency());
    }

    /**
     * Builds one sample of each entry kind, keyed by uuid(1) to uuid(17); the LinkedHashMap keeps
     * that order, so the round trip and the checks run in it. Samples mix currencies, negative
     * amounts, nested entries and null decimals, so each field has to survive the trip and not
     * only its default.
     */
    private static Map<UUID, InstanceDocumentValueEntry> entries(InstanceDocumentCollection book) {
        InstanceDocumentCollectionCurrencyContainer eur = currency(book, 0);
        InstanceDocumentCollectionCurrencyContainer usd = currency(book, 1);
        // A USD transaction whose two amounts differ (1200.00 and 1100.00), so swapping or
        // dropping one of them shows in the comparison.
        InstanceDocumentEditorValuePerTransactionEntry inUsd = new InstanceDocumentEditorValuePerTransactionEntry(usd, amount(120000), amount(110000));
        Map<UUID, InstanceDocumentValueEntry> entries = new LinkedHashMap<>();
        // The second item carries a negative amount (-25.00), so the sign must be kept.
        entries.put(uuid(1), new SingleItemValueEntry(List.of(new InstanceDocumentEditorSingleItemEntry("Miete", amount(50000)),
                new InstanceDocumentEditorSingleItemEntry("Pacht", amount(-2500)))));
        // Two decimals here; uuid(17) further down repeats this kind with null, to cover an entry
        // that gives none.
        entries.put(uuid(2), new SingleItemPercentageValueEntry(List.of(new InstanceDocumentEditorSingleItemPercentageEntry("Anteil A", new FormattedNumber(2550, 2, false))), 2));
        entries.put(uuid(3), new PercentageValueEntry(new FormattedNumber(7525, 2, false)));
        // Five decimals: 314159 reads as 3.14159, checking that a scale other than two survives.
        entries.put(uuid(4), new DecimalValueEntry(new FormattedNumber(314159, 5, false)));
        entries.put(uuid(5), new LocalCurrencyValueEntry(amount(9999900)));
        entries.put(uuid(6), new ValuePerAccountValueEntry(true, List.of(new InstanceDocumentEditorValuePerAccountEntry("4000", "Umsatzerlöse", amount(1000000)))));
        entries.put(uuid(7), new ValuePerTransactionValueEntry(List.of(inUsd, new InstanceDocumentEditorValuePerTransactionEntry(eur, amount(5000), amount(5000)))));
        entries.put(uuid(8), new ValuePerAccountPerTransactionValueEntry(eur, List.of(
                new InstanceDocumentEditorValuePerAccountPerTransactionEntry(usd, amount(2000), amount(1800), "1200", "Forderungen"))));
        // Two cells share the member uuid(101) and differ in their second member, and each holds a
        // nested local-currency entry with the opposite sign, so both the member lists and the
        // nested entries must come back.
        entries.put(uuid(9), new MultiDimensionalValueEntry(List.of(new InstanceDocumentEditorMultiDimEntry(List.of(uuid(101), uuid(102)), new LocalCurrencyValueEntry(amount(700))),
                new InstanceDocumentEditorMultiDimEntry(List.of(uuid(101), uuid(103)), new LocalCurrencyValueEntry(amount(-300)))), 2));
        entries.put(uuid(10), new SingleDocumentValueEntry(eur, List.of(new InstanceDocumentEditorSingleDocumentEntry(usd, amount(4200), amount(3900),
                Name.valueOf("RE-2024-17"), Date.valueOf(2024, 12, 31), "Lieferung", "1400", "Forderungen LuL"))));
        entries.put(uuid(11), new SingleLineTextValueEntry("Mutter AG"));
        // The line break must survive being written into the XML element and read back from it.
        entries.put(uuid(12), new MultiLineTextValueEntry("Zeile 1\nZeile 2"));
        entries.put(uuid(13), new DateValueEntry(Date.valueOf(2025, 3, 1)));
        // A single choice is kept as the encoded string of a UUID, while the multiple choice below
        // keeps a list of UUIDs, so both forms are checked.
        entries.put(uuid(14), new SingleChoiceValueEntry(uuid(201).encode()));
        entries.put(uuid(15), new MultipleChoiceValueEntry(List.of(uuid(201), uuid(202))));
        entries.put(uuid(16), new AccountWithShareholderIDValueEntry(List.of(new InstanceDocumentEditorAccountWithShareholderIDEntry("0800", "Beteiligung", "DE123", amount(25000)))));
        // Same kind as uuid(2), but with null decimals.
        entries.put(uuid(17), new SingleItemPercentageValueEntry(List.of(new InstanceDocumentEditorSingleItemPercentageEntry("Anteil B", new FormattedNumber(1000, 2, false))), null));
        return entries;
    }

    @Test
    void everyKindOfValueEntryComesBackUnchanged() throws Exception {
        // A fresh in-memory database; the root must exist before unitInBook looks it up through
        // SummaRoot.current().
        IMDB imdb = IMDB.create();
        imdb.write(SummaRoot::create);
        // The unit built in this write is reused inside the next one.
        InstanceDocument unit = imdb.write(ValueEntryRoundTripTest::unitInBook);
        imdb.write(() -> {
            InstanceDocumentCollection book = unit.getInstanceDocumentCollection();
            // The samples are built inside the write, because currency() reads the book's
            // currencies and conversion map.
            Map<UUID, InstanceDocumentValueEntry> entries = entries(book);
            entries.forEach((concept, entry) -> {
                // Each entry gets a fresh element, so attributes written for one kind cannot leak
                // into the next.
                LNElement element = new LNElement("valueEntry");
                PersistentInstanceDocumentValueEntryFactory.createPersistentObject(entry).fillXMLElement(element);
                // The factory picks the persistent class from the element, and the result is
                // stored in the unit under the concept key.
                unit.putValueEntry(concept, PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(element));
            });
            // The map is read only after all entries are stored; it takes the book so that entries
            // tied to currencies can be rebuilt with their containers.
            Map<UUID, InstanceDocumentValueEntry> back = unit.getValueEntryMap(book);
            // Each sample must equal what came back under its key, and a missing key gives null
            // and fails as well. The message names the entry's class, so a failure shows which
            // kind broke.
            entries.forEach((concept, entry) -> assertEquals(entry, back.get(concept), entry.getClass().getSimpleName()));
            return null;
        });
    }

    /** A single item with a text but no amount is written without value and decimals and comes back without an amount. */
    @Test
    void textOnlySingleItemComesBackWithoutAmount() throws Exception {
        IMDB imdb = IMDB.create();
        imdb.write(SummaRoot::create);
        InstanceDocument unit = imdb.write(ValueEntryRoundTripTest::unitInBook);
        imdb.write(() -> {
            // A single item with a text and a null amount.
            SingleItemValueEntry entry = new SingleItemValueEntry(List.of(new InstanceDocumentEditorSingleItemEntry("siehe Anhang", null)));
            LNElement element = new LNElement("valueEntry");
            PersistentInstanceDocumentValueEntryFactory.createPersistentObject(entry).fillXMLElement(element);
            unit.putValueEntry(uuid(1), PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(element));
            // The equality also covers the item's null amount, so a zero written in its place
            // would fail here.
            assertEquals(entry, unit.getValueEntryMap(unit.getInstanceDocumentCollection()).get(uuid(1)));
            return null;
        });
    }

    /**
     * No database is needed, because the factory must fail on the className attribute before
     * anything is read or stored.
     */
    @Test
    void elementNamingUnknownClassIsRefused() {
        LNElement element = new LNElement("valueEntry");
        // The attribute names a class in this package that does not exist; any RuntimeException,
        // subclasses included, satisfies the check.
        element.setAttribute("className", "com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryGone");
        assertThrows(RuntimeException.class, () -> PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(element));
    }
}
