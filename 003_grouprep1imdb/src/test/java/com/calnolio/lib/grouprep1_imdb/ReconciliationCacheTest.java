/*
 * Tests the intercompany reconciliation cache of a group-reporting book. reconciledBook builds a
 * parent and a subsidiary and a cube over the partner dimension with a receivables and a payables
 * field, linked by one reconciliation. It then stores 1000.00 and -800.00 toward each other. The
 * tests read differences through getReconciliationContainer, change a value and call
 * updateReconciliationCache, save chats and delete a unit that takes part in them, and round-trip
 * the model through a model XML file. They also check that a NONE detail outline reconciles like
 * no outline. Objects pass between write blocks through arrays and the Object[] that model.write
 * returns.
 */
package com.calnolio.lib.grouprep1_imdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryFactory;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.util.FormattedNumber;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.sarah.server.model.xml.ModelXML;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.imdb.IMDB;

class ReconciliationCacheTest {

    private static void set(AbstractDOMNode node, String key, Object value) {
        // Sets a DOM property by its key through the node's edit controller, with null as the
        // first argument.
        node.getEditController().setValue(null, key, value);
    }

    /** The value toward one partner, as the editor stores a field of a cube over the partner dimension. */
    private static void putPartnerValue(AbstractInstanceDocument unit, ConceptElement field, AbstractInstanceDocument partner, long cents) {
        // Builds a single combination whose key is the partner's dimension element and whose value
        // is cents with 2 decimals, so 100000 gives 1000.00; the entry's currency digits are also
        // 2.
        MultiDimensionalValueEntry entry = new MultiDimensionalValueEntry(List.of(new InstanceDocumentEditorMultiDimEntry(
                List.of(partner.getPartnerDimensionElementUUID()), new DecimalValueEntry(new FormattedNumber(cents, 2, true)))), 2);
        // The factory turns the editor entry into its persistent form, which is stored under the
        // field's element ID.
        unit.putValueEntry(field.getElementID(), PersistentInstanceDocumentValueEntryFactory.createPersistentObject(entry));
    }

    /**
     * A book whose parent reports receivables of 1000.00 toward the subsidiary, which reports
     * payables of 800.00 toward the parent, both fields with the given detail outline; gives the
     * book, the parent, the subsidiary and the payables' id.
     */
    private static Object[] reconciledBook(TestModel model, DetailOutlineEnum outline) throws Exception {
        // The first write creates the book with IC adjustment activated and its two report units.
        // The second builds the taxonomy and the values from them.
        Object[] made = model.write(() -> {
            InstanceDocumentCollection book = TestModel.book(TaxonomyWorkspaceType.GROUP_REPORTING, "Konzern 2024");
            book.setICAdjustmentActivated(true);
            return new Object[]{book, TestModel.reportUnit(book.getReportUnitRootFolder(), "Mutter AG"),
                    TestModel.reportUnit(book.getReportUnitRootFolder(), "Tochter GmbH")};
        });
        InstanceDocumentCollection book = (InstanceDocumentCollection) made[0];
        InstanceDocument parent = (InstanceDocument) made[1];
        InstanceDocument subsidiary = (InstanceDocument) made[2];
        // Carries the payables' element ID out of the lambda for the returned array.
        UUID[] ids = new UUID[1];
        model.write(() -> {
            // Changes made to this taxonomy are handed back with book.updateTaxonomy at the end of
            // the block.
            Taxonomy taxonomy = book.getTaxonomyForEditing();
            DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            ReconciliationRootElement reconciliations = taxonomy.getReconciliationRoot();
            set(reconciliations, "keyActive", true);
            CubeElement cube = new CubeElement();
            // The partner dimension is the cube's only dimension, so each value key is a single
            // partner element UUID, which is what putPartnerValue builds.
            cube.getDimensionList().add(reconciliations.getPartnerDimension());
            taxonomy.getChildByClassType(ConceptRootElement.class).addChild(context, cube);
            ConceptElement receivables = new ConceptElement();
            ConceptElement payables = new ConceptElement();
            cube.addChild(context, receivables);
            cube.addChild(context, payables);
            ReconciliationElement reconciliation = new ReconciliationElement();
            set(reconciliation, "receiverFields", List.of(receivables));
            set(reconciliation, "suppliereFields", List.of(payables));
            set(reconciliation, "keyDetailType", AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY);
            reconciliations.addChild(context, reconciliation);
            set(receivables, "keyDetailOutline", outline);
            set(payables, "keyDetailOutline", outline);
            ids[0] = payables.getElementID();

            // The payable is stored as negative: 100000 plus -80000 leaves a difference of 20000
            // cents.
            putPartnerValue(parent, receivables, subsidiary, 100000);
            putPartnerValue(subsidiary, payables, parent, -80000);
            // Both units are marked as IC-data-collected before the taxonomy is handed back.
            parent.setICDataCollected(true);
            subsidiary.setICDataCollected(true);
            book.updateTaxonomy(taxonomy);
            return null;
        });
        // Order of the result: book, parent, subsidiary, payables ID; the tests cast by these
        // positions.
        return new Object[]{book, parent, subsidiary, ids[0]};
    }

    /**
     * The parent reports receivables of 1000.00 toward the subsidiary, which reports payables of
     * 800.00 toward the parent: the cache finds the difference for both, and none once the
     * subsidiary corrects its value.
     */
    @Test
    void cacheFindsDifferenceBetweenPartnerReportUnits() throws Exception {
        // Checks the 20000 difference from both sides and saves a chat. It then sets the payable
        // to match and updates the cache, checks that the difference is gone, and finally exports
        // and reimports the model.
        TestModel model = new TestModel();
        Object[] made = reconciledBook(model, null);
        InstanceDocumentCollection book = (InstanceDocumentCollection) made[0];
        InstanceDocument parent = (InstanceDocument) made[1];
        InstanceDocument subsidiary = (InstanceDocument) made[2];
        UUID payablesID = (UUID) made[3];

        model.write(() -> {
            Taxonomy taxonomy = book.getOrLoadTaxonomy();
            ReconciliationRootElement root = taxonomy.getReconciliationRoot();
            List<InstanceDocumentCurrency> currencies = book.createCurrencyContainerList();
            ReconciliationContainer ofParent = book.getReconciliationContainer(parent, root, false);
            // The parent sees one difference on the receiver side, with false passed as the
            // container flag.
            assertEquals(1, ofParent.getNumberOfDifferences(root, currencies, ReconciliationFieldType.RECEIVER));
            ReconciliationElement reconciliation = (ReconciliationElement) root.getChildren().get(0);
            // The first item of the receiver view pairs the parent with the subsidiary.
            ReconciliationContainerItems items = ofParent.getItems(reconciliation, ReconciliationFieldType.RECEIVER, true, true, currencies).get(0);
            assertEquals(subsidiary.getObjectID(), items.getOtherDocument().getObjectID());
            // 1000.00 received against 800.00 supplied
            assertEquals(20000, ((ReconciliationContainerItemsByGroupCurrency) items).getTotalDifferenceSignedForGroupCurrency(reconciliation,
                    ReconciliationFieldType.RECEIVER, currencies));
            // Looked up by the saved ID in the book's loaded taxonomy, so that the payable can be
            // rewritten below.
            ConceptElement payables = taxonomy.getConceptFieldElementMap().get(payablesID);
            // the subsidiary sees the same difference from the supplier side
            assertEquals(1, book.getReconciliationContainer(subsidiary, root, false).getNumberOfDifferences(root, currencies, ReconciliationFieldType.SUPPLIER));
            // The count kept on the parent itself agrees with the container.
            assertEquals(1, parent.getReconciliationDifferenceCount());

            // the parent asks about it; the subsidiary has the message unread
            ReconciliationChatKeyContainer chat = new ReconciliationChatKeyContainer(reconciliation.getElementID(), Set.of(parent.getObjectID(), subsidiary.getObjectID()),
                    book.getGroupCurrency().getIdentifier(), Name.NIL, Set.of(new ReconciliationChatKeyContainer.ViewKeyContainer(ReconciliationFieldType.RECEIVER, parent.getObjectID()),
                    new ReconciliationChatKeyContainer.ViewKeyContainer(ReconciliationFieldType.SUPPLIER, subsidiary.getObjectID())));
            // Saved through the parent, which the chat history then shows as sender.
            parent.saveReconciliationChatData(chat, new ReconciliationChatMessageEntryContainer(parent.getObjectID(), UTC.now(), Name.valueOf("pia"), new MediaDocument(), false));
            assertTrue(book.containsAnyReconciliationChats());
            assertEquals(parent.getObjectID(), book.getChatHistory(chat).get(0).getSenderReportingUnitOID());

            // The payable becomes -100000, equal in size to the receivable. The cache is
            // recomputed for the subsidiary's value toward the parent's partner element.
            putPartnerValue(subsidiary, payables, parent, -100000);
            book.updateReconciliationCache(Set.of(parent.getPartnerDimensionElementUUID()), subsidiary, taxonomy, book.getOrLoadTaxonomyDependencyCache(), false, false);
            return null;
        });

        model.write(() -> {
            ReconciliationRootElement root = book.getOrLoadTaxonomy().getReconciliationRoot();
            List<InstanceDocumentCurrency> currencies = book.createCurrencyContainerList();
            ReconciliationContainer ofParent = book.getReconciliationContainer(parent, root, false);
            // No difference is left, but the container still holds values, so 0 here means matched
            // rather than empty.
            assertEquals(0, ofParent.getNumberOfDifferences(root, currencies, ReconciliationFieldType.RECEIVER));
            assertTrue(ofParent.containsValues((ReconciliationElement) root.getChildren().get(0), ReconciliationFieldType.RECEIVER));
            assertEquals(0, parent.getReconciliationDifferenceCount());
            return null;
        });

        // a model XML brings the book back with its reconciliation
        File file = File.createTempFile("model", ".xml");
        file.deleteOnExit();
        ModelXML.exportModel(file);
        IMDB imported = IMDB.create();
        imported.write(SummaRoot::create);
        ModelXML.importModel(file);
        imported.read(() -> {
            // Objects are fetched by object ID in the imported model, since the references held so
            // far belong to the first model.
            InstanceDocumentCollection copy = IdentifiableManager.current().getIdentifiable(book.getObjectID());
            ReconciliationRootElement root = copy.getOrLoadTaxonomy().getReconciliationRoot();
            assertTrue(copy.getReconciliationContainer(IdentifiableManager.current().getIdentifiable(parent.getObjectID()), root, false)
                    .containsValues((ReconciliationElement) root.getChildren().get(0), ReconciliationFieldType.RECEIVER));
            return null;
        });
    }

    /** A report unit that takes part in chats is deleted, and its chats go with it. */
    @Test
    void reportUnitInChatsIsDeleted() throws Exception {
        // Saves two chats keyed to both units, then kills the subsidiary and expects the book to
        // hold no chats at all.
        TestModel model = new TestModel();
        Object[] made = reconciledBook(model, null);
        InstanceDocumentCollection book = (InstanceDocumentCollection) made[0];
        InstanceDocument parent = (InstanceDocument) made[1];
        InstanceDocument subsidiary = (InstanceDocument) made[2];
        model.write(() -> {
            ReconciliationElement reconciliation = (ReconciliationElement) book.getOrLoadTaxonomy().getReconciliationRoot().getChildren().get(0);
            // The two chats differ only in the document name, NIL or a named one, so both keys
            // must be removed on deletion.
            for (Name document : List.of(Name.NIL, Name.valueOf("RE-2024-17"))) {
                ReconciliationChatKeyContainer chat = new ReconciliationChatKeyContainer(reconciliation.getElementID(), Set.of(parent.getObjectID(), subsidiary.getObjectID()),
                        book.getGroupCurrency().getIdentifier(), document, Set.of(new ReconciliationChatKeyContainer.ViewKeyContainer(ReconciliationFieldType.RECEIVER, parent.getObjectID())));
                parent.saveReconciliationChatData(chat, new ReconciliationChatMessageEntryContainer(parent.getObjectID(), UTC.now(), Name.valueOf("pia"), new MediaDocument(), false));
            }
            return null;
        });
        model.write(() -> {
            // Killing the subsidiary removes every chat that names it, including the one keyed by
            // a named document.
            subsidiary.kill();
            assertFalse(book.containsAnyReconciliationChats());
            return null;
        });
    }

    /** A field whose detail outline is NONE gives its value to the reconciliation as one without an outline does. */
    @Test
    void fieldsWithOutlineNoneReconcileTheirOwnValues() throws Exception {
        TestModel model = new TestModel();
        // With a NONE outline the test expects the same 20000 difference that reconciledBook gives
        // without an outline.
        Object[] made = reconciledBook(model, DetailOutlineEnum.NONE);
        InstanceDocumentCollection book = (InstanceDocumentCollection) made[0];
        model.write(() -> {
            ReconciliationRootElement root = book.getOrLoadTaxonomy().getReconciliationRoot();
            ReconciliationElement reconciliation = (ReconciliationElement) root.getChildren().get(0);
            List<InstanceDocumentCurrency> currencies = book.createCurrencyContainerList();
            ReconciliationContainerItems items = book.getReconciliationContainer((InstanceDocument) made[1], root, false)
                    .getItems(reconciliation, ReconciliationFieldType.RECEIVER, true, true, currencies).get(0);
            assertEquals(20000, ((ReconciliationContainerItemsByGroupCurrency) items).getTotalDifferenceSignedForGroupCurrency(reconciliation,
                    ReconciliationFieldType.RECEIVER, currencies));
            return null;
        });
    }
}
