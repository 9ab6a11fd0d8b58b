/*
 * Checks InstanceDocumentDataModel against a fixed initializer that describes one collection (ID
 * 1, tree OID 100) holding document 10 and folder 20. Every update operation runs through apply(),
 * which checks that the event source is the model's generator parameter and returns the event's
 * action type. Each step therefore asserts both the event kind and the model state that follows.
 * The tests cover the document and folder lifecycles, how change containers merge per revision,
 * and how an update reduces several events to one.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

class InstanceDocumentDataModelTest {

    /**
     * BOOK is the collection's long ID, and BOOK_OID wraps it for the model's lookups by OID.
     */
    private static final long BOOK = 1;
    private static final OID BOOK_OID = OID.valueOf(BOOK);

    /**
     * Builds a document node in collection BOOK with the group reporting workspace type, a nil URI
     * path and false as the last flag. Only the OID and the name vary between calls.
     */
    private static InstanceDocumentTreeDataNode document(long oid, String name) {
        return new InstanceDocumentTreeDataNode(oid, BOOK, Name.valueOf(name), Name.valueOf("Book"), null, TaxonomyWorkspaceType.GROUP_REPORTING, URIPath.NIL, false);
    }

    private static TaxonomyElementTreeDataNode folder(long oid, String name) {
        return new TaxonomyElementTreeDataNode(oid, Name.valueOf(name), null, TaxonomyWorkspaceType.GROUP_REPORTING, URIPath.NIL,
                                               TaxonomyElementTreeDataNode.Type.INSTANCE_DOCUMENT_FOLDER);
    }

    /**
     * The initializer is the model's only data source: one collection, the same tree OID whatever
     * collection is asked for, and the same document and folder for every collection.
     */
    private final InstanceDocumentDataModel model = new InstanceDocumentDataModel(
            new ObjectDataModelGeneratorParameter(InstanceDocumentDelegatingDataModelGenerator.class, 0),
            new InstanceDocumentDataModel.InstanceDocumentDataModelInitializer() {
                @Override
                public Iterator<IdentifiableView> getInstanceDocumentCollections() {
                    return List.<IdentifiableView>of(new TaxonomyElementTreeDataNode(BOOK, Name.valueOf("Book"), null, TaxonomyWorkspaceType.GROUP_REPORTING,
                                                                                     URIPath.NIL, TaxonomyElementTreeDataNode.Type.COLLECTION)).iterator();
                }

                @Override
                public OID getTreeOID(long collection) {
                    return OID.valueOf(100);
                }

                @Override
                public TaxonomyWorkspaceType getTaxonomyWorkspaceType(long collection) {
                    return TaxonomyWorkspaceType.GROUP_REPORTING;
                }

                @Override
                public Iterator<IdentifiableView> getInstanceDocumentsAndFolders(long collection) {
                    return List.<IdentifiableView>of(document(10, "Alpha"), folder(20, "Europe")).iterator();
                }
            });

    /**
     * Applies the operation to the model and returns the event's byte action type. The test fails
     * if the event source is not the model's generator parameter.
     */
    private byte apply(com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate.UpdateOperation operation) {
        DataModelEvent event = operation.update(model);
        assertSame(model.getDataModelGeneratorParameter(), event.getSource());
        return event.getActionType();
    }

    @Test
    void documentsAreCreatedAddedChangedRemovedAndDeleted() {
        // The initial order follows the initializer's iterator: document 10, then folder 20.
        assertEquals(List.of(OID.valueOf(10), OID.valueOf(20)), model.getInstanceDocumentsAndFoldersOIDList(BOOK_OID));
        assertEquals(OID.valueOf(100), model.getTreeOID(BOOK_OID));

        // Creating document 11 at revision 3 registers the document and its change container. The
        // separate add step below places it in the collection.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_CREATED, apply(new InstanceDocumentCreatedUpdateOperation(document(11, "Beta"), 3, Name.valueOf("anna"))));
        // the events give the collection first, as 003 builds the operation
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_ADDED, apply(new InstanceDocumentAddedUpdateOperation(BOOK, 11)));
        // The document set holds documents only, so folder 20 is absent.
        assertEquals(Set.of(OID.valueOf(10), OID.valueOf(11)), model.getInstanceDocumentOIDSet(BOOK_OID));
        assertEquals(Name.valueOf("anna"), model.getInstanceDocumentChanges(OID.valueOf(11)).getChangingUser());

        // Field key for a single concept UUID with no dimension elements and index -1.
        FieldKey sales = InstanceDocumentValueManager.createFieldKey(UUID.fromString("00000000-0000-0000-0000-00000000000a"), List.of(), -1);
        // Uses the same revision 3 as the creation step, with a different user and one changed
        // field.
        InstanceDocumentChangesContainer changes = new InstanceDocumentChangesContainer(3, Name.valueOf("bob"), null,
                Map.of(sales.getConceptElementUUID(), Set.of(sales)), Map.of(), Set.of(), false);
        // The DATA update type yields the data edited event and also replaces the stored document,
        // which renames it to "Beta 2".
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED,
                     apply(new InstanceDocumentChangedUpdateOperation(document(11, "Beta 2"), InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType.DATA, changes)));
        assertEquals(Name.valueOf("Beta 2"), model.getInstanceDocument(OID.valueOf(11)).getNameData());
        assertEquals(Name.valueOf("bob"), model.getInstanceDocumentChanges(OID.valueOf(11)).getChangingUser());
        assertEquals(Set.of(sales), model.getInstanceDocumentChanges(OID.valueOf(11)).getChangedFields().get(sales.getConceptElementUUID()));

        // Removal takes the collection, then the document, and only detaches it from the
        // collection, as the next assertions show.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_REMOVED, apply(new InstanceDocumentRemovedUpdateOperation(BOOK, 11)));
        assertEquals(Set.of(OID.valueOf(10)), model.getInstanceDocumentOIDSet(BOOK_OID));
        assertEquals(Name.valueOf("Beta 2"), model.getInstanceDocument(OID.valueOf(11)).getNameData(), "removing leaves the document registered");
        // Deletion takes only the document OID and drops both the document and its changes.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DELETED, apply(new InstanceDocumentDeletedUpdateOperation(11)));
        assertNull(model.getInstanceDocument(OID.valueOf(11)));
        assertNull(model.getInstanceDocumentChanges(OID.valueOf(11)));
    }

    @Test
    void foldersAreCreatedAddedEditedRemovedAndDeleted() {
        // As with documents, creating and adding a folder are separate steps, and the new folder
        // goes to the end of the collection list.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_CREATED, apply(new InstanceDocumentFolderCreatedUpdateOperation(folder(21, "Asia"))));
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_ADDED, apply(new InstanceDocumentFolderAddedUpdateOperation(BOOK, 21)));
        assertEquals(List.of(OID.valueOf(10), OID.valueOf(20), OID.valueOf(21)), model.getInstanceDocumentsAndFoldersOIDList(BOOK_OID));
        // Editing passes a whole new folder node with the same OID, which replaces the stored
        // name.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_EDITED, apply(new InstanceDocumentFolderEditedUpdateOperation(folder(21, "Asia Pacific"))));
        assertEquals(Name.valueOf("Asia Pacific"), model.getInstanceDocumentFolder(OID.valueOf(21)).getNameData());

        // After removing folder 20, only 21 is left in the folder set. Folder 20 itself is still
        // registered until the delete step.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_REMOVED, apply(new InstanceDocumentFolderRemovedUpdateOperation(BOOK, 20)));
        assertEquals(Set.of(OID.valueOf(21)), model.getInstanceDocumentFoldersOIDSet(BOOK_OID));
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_DELETED, apply(new InstanceDocumentFolderDeletedUpdateOperation(20)));
        assertNull(model.getInstanceDocumentFolder(OID.valueOf(20)));

        // Deleting the collection empties its list, including document 10 from the initializer.
        assertEquals(InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_COLLECTION_DELETED, apply(new InstanceDocumentCollectionDeletedUpdateOperation(BOOK)));
        assertTrue(model.getInstanceDocumentsAndFoldersOIDList(BOOK_OID).isEmpty());
    }

    @Test
    void changesOfOneRevisionMergeAndANewRevisionReplacesThem() {
        Map<UUID, Set<FieldKey>> first = new HashMap<>();
        // a and b share the concept UUID and differ only in index (-1 versus 0), so they are
        // distinct keys under one map entry.
        FieldKey a = InstanceDocumentValueManager.createFieldKey(UUID.fromString("00000000-0000-0000-0000-00000000000a"), List.of(), -1);
        FieldKey b = InstanceDocumentValueManager.createFieldKey(UUID.fromString("00000000-0000-0000-0000-00000000000a"), List.of(), 0);
        first.put(a.getConceptElementUUID(), new java.util.HashSet<>(Set.of(a)));
        // Revision 5 with the import flag set.
        InstanceDocumentChangesContainer changes = new InstanceDocumentChangesContainer(5, Name.valueOf("anna"), null, first, Map.of(), Set.of(), true);
        // Same revision 5 with import false: the fields merge under the shared UUID, and the
        // import flag stays set.
        changes.update(new InstanceDocumentChangesContainer(5, Name.valueOf("bob"), null, Map.of(b.getConceptElementUUID(), Set.of(b)), Map.of(), Set.of(), false));
        assertEquals(Set.of(a, b), changes.getChangedFields().get(a.getConceptElementUUID()));
        assertTrue(changes.isImport(), "an import stays an import within the revision");

        // The two-argument constructor at revision 6 resets the container: it becomes empty and
        // takes the new changing user.
        changes.update(new InstanceDocumentChangesContainer(6, Name.valueOf("carl")));
        assertTrue(changes.isEmpty());
        assertEquals(Name.valueOf("carl"), changes.getChangingUser());
    }

    @Test
    void anUpdateReportsItsDataEditedEventElseItsFirst() {
        // getSingleDataModelEvent reduces a list of events to one: a data edited event wins
        // wherever it stands, and otherwise the first event is returned.
        InstanceDocumentDataModelUpdate update = new InstanceDocumentDataModelUpdate(model.getDataModelGeneratorParameter());
        DataModelEvent changed = new InstanceDocumentDataModelEvent(model.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_CHANGED);
        DataModelEvent edited = new InstanceDocumentDataModelEvent(model.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED);
        assertSame(edited, update.getSingleDataModelEvent(List.of(changed, edited)));
        assertSame(changed, update.getSingleDataModelEvent(List.of(changed, changed)));
    }
}
