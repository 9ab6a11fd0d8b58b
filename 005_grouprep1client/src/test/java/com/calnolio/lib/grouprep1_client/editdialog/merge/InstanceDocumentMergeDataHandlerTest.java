/*
 * Checks that the merge handler compares the values someone else saved against an editor's unsaved
 * values. Fields that only the other side changed are copied into the editor at once. Fields
 * changed on both sides to different values become ConceptMergeRow entries, and applyDecisions
 * then writes either the other side's value or keeps the editor's own. Value managers are built in
 * memory over the shared taxonomy with EUR at 2 decimals. The last test instead feeds a real
 * changes container, produced by a facts import through a TestBook, into the handler.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_client.TestBook;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModelEvent;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.server.communication.framework.internal.DataModelGeneratorRegistry;

import ln.base_data.identifier.OID;
import ln.base_data.text.Name;

/** G9: another user saved or an import stored values while this editor had changes; conflicting values become merge rows. */
class InstanceDocumentMergeDataHandlerTest {

    /**
     * JUnit creates a new test instance per test method, so every test starts with an empty
     * taxonomy and concept root, and each test attaches the root to the taxonomy before creating
     * concepts.
     */
    private final Taxonomy taxonomy = new Taxonomy();
    private final ConceptRootElement concepts = new ConceptRootElement();

    /**
     * Creates a concept typed as a value in local currency and hangs it under the shared concept
     * root, so every concept made by one test belongs to the same taxonomy.
     */
    private ConceptElement concept(String identifier) {
        ConceptElement concept = new ConceptElement();
        concept.getEditController().setValue(null, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
        concepts.addChild(null, concept);
        concept.setIdentifier(null, identifier);
        return concept;
    }

    /**
     * Writes the given amounts into an empty manager, then builds a second manager from that
     * manager's persistence entries, so the values arrive as loaded entries, the way a saved
     * document is read, and not as writes on the returned manager; an empty map gives a manager
     * with no values.
     */
    private SummaInstanceDocumentValueManager valueManager(Map<ConceptElement, Long> cents) {
        SummaInstanceDocumentValueManager empty = new SummaInstanceDocumentValueManager(container(new HashMap<>()), true, 0L, 0L, true, taxonomy);
        cents.forEach((concept, value) -> empty.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(concept), amount(value)));
        return new SummaInstanceDocumentValueManager(container(new HashMap<>(empty.createContainerWithValueEntriesForPersistence(false).getValueEntryMapForPersistence())),
                true, 0L, 0L, true, taxonomy);
    }

    /**
     * Wraps the value entries with empty remaining maps, no further list and a EUR currency
     * container with 2 decimals; the caller passes a fresh map each time, so managers never share
     * one.
     */
    private static ValueManagerCreationContainer container(Map<ln.base_data.other.UUID, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> values) {
        return new ValueManagerCreationContainer(values, new HashMap<>(), new HashMap<>(), new HashMap<>(), List.of(),
                InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2), null, false, false, true, "");
    }

    /**
     * The number is unscaled with 2 decimals, so amount(12000) is 120.00 and amount(123456) would
     * be 1234.56.
     */
    private static FormattedNumber amount(long cents) {
        return new FormattedNumber(cents, 2, false);
    }

    /**
     * Reads the value at the concept's plain field key; the assertions compare longValue with the
     * unscaled number passed to amount, so 12000 in means 12000 out.
     */
    private static long cents(InstanceDocumentValueManager manager, ConceptElement concept) {
        return ((FormattedNumber) manager.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(concept))).longValue();
    }

    @Test
    void conflictingValuesBecomeRowsWhoseDecisionsAreApplied() {
        taxonomy.addChild(null, concepts);
        ConceptElement sales = concept("Umsatz");
        ConceptElement costs = concept("Kosten");
        ConceptElement interest = concept("Zinsen");
        ConceptElement taxes = concept("Steuern");
        // The stored state of both sides: 100.00, 50.00, 1.00 and 7.00.
        SummaInstanceDocumentValueManager own = valueManager(Map.of(sales, 10000L, costs, 5000L, interest, 100L, taxes, 700L));
        // edited here, not yet saved
        own.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(sales), amount(11000));
        // Together with the sales edit above: sales 110.00, costs 55.00 and taxes 9.00 are the
        // unsaved edits, while interest stays at its stored 1.00.
        own.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(costs), amount(5500));
        own.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(taxes), amount(900));
        // bob saved Umsatz, Kosten and Zinsen anew, and Steuern to the value edited here
        SummaInstanceDocumentValueManager saved = valueManager(Map.of(sales, 12000L, costs, 7000L, interest, 300L, taxes, 900L));
        // Every concept is reported as changed, keyed by element ID to its plain field key, so the
        // handler itself has to tell conflicts from one-sided changes.
        Map<ln.base_data.other.UUID, Set<FieldKey>> changed = new HashMap<>();
        for (ConceptElement concept : List.of(sales, costs, interest, taxes)) {
            changed.put(concept.getElementID(), Set.of(InstanceDocumentValueManager.createFieldKey(concept)));
        }
        // The final flag is the one the third test reads back through isImport; here it is false,
        // as for an ordinary save by another user.
        InstanceDocumentChangesContainer changes = new InstanceDocumentChangesContainer(2, Name.valueOf("bob"), null, changed, Map.of(), Set.of(), false);

        // Constructing the handler already merges: the assertions on own right after it run
        // without any further call.
        InstanceDocumentMergeDataHandler handler = new InstanceDocumentMergeDataHandler(changes,
                container(new HashMap<>(saved.createContainerWithValueEntriesForPersistence(false).getValueEntryMapForPersistence())), own);

        assertTrue(handler.containsConflictEntries());
        // the rows come in the order of the changed fields, which the container keeps unordered
        List<ConceptMergeRow> rows = new java.util.ArrayList<>(handler.getConceptMergeRows());
        // Booleans sort false before true, so sales comes first and costs second, whatever order
        // the handler produced.
        rows.sort(java.util.Comparator.comparing(row -> row.getConcept() == costs));
        assertEquals(List.of(sales, costs), rows.stream().map(ConceptMergeRow::getConcept).toList(), "only values changed on both sides to different values conflict");
        assertEquals(amount(12000), rows.get(0).getNewValue());
        assertEquals(amount(11000), rows.get(0).getOwnValue());
        assertEquals(Name.valueOf("bob"), rows.get(0).getName());
        assertEquals(300, cents(own, interest), "a value changed only by bob is taken over at once");
        assertEquals(900, cents(own, taxes));

        // Sales is accepted, so it takes 120.00; costs is declined, so it keeps the 55.00 edited
        // here.
        rows.get(0).setDecision(MergeRow.MergeDecision.ACCEPT);
        rows.get(1).setDecision(MergeRow.MergeDecision.DECLINE);
        handler.applyDecisions();
        assertEquals(12000, cents(own, sales), "accepted: bob's value");
        assertEquals(5500, cents(own, costs), "declined: the own value stays");
        // With no changed fields at all, even a manager full of edits yields no conflict.
        assertFalse(new InstanceDocumentMergeDataHandler(new InstanceDocumentChangesContainer(3, Name.valueOf("bob"), null, Map.of(), Map.of(), Set.of(), false),
                container(new HashMap<>()), own).containsConflictEntries());
    }

    /** An import's detail rows of a field with a detail outline are taken over with their documents, so the editor shows their sum and saves them. */
    @Test
    void importedDetailRowsAreTakenOver() {
        taxonomy.addChild(null, concepts);
        ConceptElement loan = concept("Darlehen");
        // A single-document detail outline makes the field's value come from detail rows rather
        // than from one plain entry.
        loan.getEditController().setValue(null, "keyDetailOutline", DetailOutlineEnum.SINGLE_DOCUMENT);
        SummaInstanceDocumentValueManager own = valueManager(Map.of());
        SummaInstanceDocumentValueManager saved = valueManager(Map.of());
        // The key of detail row 0 of the field, with no dimension elements.
        FieldKey row = InstanceDocumentValueManager.createFieldKey(loan.getElementID(), List.of(), 0);
        // The detail row carries its document ID D1 together with its amount of 500.00.
        saved.write().setDetailReconciliationID(row, Name.valueOf("D1"));
        saved.write().setCalculationValue(row, amount(50000));
        // Only the plain key of the field is reported as changed, and the container is flagged as
        // an import; the detail row is still expected to arrive.
        InstanceDocumentChangesContainer changes = new InstanceDocumentChangesContainer(2, Name.valueOf("import"), null,
                Map.of(loan.getElementID(), Set.of(InstanceDocumentValueManager.createFieldKey(loan))), Map.of(), Set.of(), true);

        new InstanceDocumentMergeDataHandler(changes, container(new HashMap<>(saved.createContainerWithValueEntriesForPersistence(false).getValueEntryMapForPersistence())), own);

        // The plain key now reads 500.00, the sum of the single imported row.
        assertEquals(50000, cents(own, loan));
        assertEquals(Name.valueOf("D1"), own.read().getDetailReconciliationID(row));
    }

    /** A facts import into a report unit is announced as a data edit (103) naming the fields it changed, as an import, so the unit's open editor merges it and finds the value typed there in conflict. */
    @Test
    void factsImportIsAnnouncedAsADataEditThatTheOpenEditorMerges() throws Exception {
        // Builds a group reporting book whose units, revenue field and book IDs the test reads
        // through the TestBook fields.
        TestBook units = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        InstanceDocumentDataModel documents = DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
        List<Byte> events = new ArrayList<>();
        // Records the action type of every event the document data model fires, so the import's
        // announcement can be checked afterwards.
        DataModelGeneratorRegistry.access(documents.getDataModelGeneratorParameter()).addListener(event -> events.add(event.getActionType()));
        Taxonomy book = units.imdb.read(() -> IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(units.book).getOrLoadTaxonomy());
        // An editor on the mother unit, with values loaded from the book's taxonomy; its typed
        // value below is never saved.
        SummaInstanceDocumentValueManager editor = TaxonomyUserActionUtil.createValueManager(null, units.view(units.mother), book, true, true);
        FieldKey revenue = InstanceDocumentValueManager.createFieldKey(units.revenue);
        editor.write().setCalculationValue(revenue, amount(50000));

        // The import file is a header plus one tab-separated row that sets the mother's
        // 4400_Umsatz to 1000.
        units.importFacts("ReportUnitID\tFieldID\tValue", units.mother + "\t4400_Umsatz\t1000");

        // The changes the data model collected for the mother unit, the same container an open
        // editor would merge.
        InstanceDocumentChangesContainer changes = documents.getInstanceDocumentChanges(OID.valueOf(units.mother));
        assertTrue(events.contains(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED));
        assertTrue(changes.isImport());
        assertEquals(Map.of(units.revenue, Set.of(revenue)), changes.getChangedFields());
        // Merges against the unit's container as the editor servlet reads it from the server.
        List<ConceptMergeRow> conflicts = new InstanceDocumentMergeDataHandler(changes,
                ServletAccess.get(InstanceDocumentEditorServlet.class).readValueManagerContainer(units.mother), editor).getConceptMergeRows();
        // The imported 1000.00 (unscaled 100000) is the new value of the one conflict row, against
        // 500.00 typed in the editor.
        assertEquals(List.of(amount(100000)), conflicts.stream().map(ConceptMergeRow::getNewValue).toList());
    }
}
