package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.NotNull;

/**
 * Data model to manage instance document collections and their associated instance documents and instance document folders.
 *
 */
public class InstanceDocumentDataModel extends AbstractDataModel {

    /**
     * Documents and their change entries are kept in step: every add and remove here touches both
     * maps.
     */
    private final Map<OID, IdentifiableView> instanceDocuments = new UnifiedMap<>();
    private final Map<OID, InstanceDocumentChangesContainer> instanceDocumentChanges = new UnifiedMap<>();
    /**
     * Folders are registered here only; which collection holds which folder is tracked by
     * DocumentCollection.
     */
    private final Map<OID, IdentifiableView> instanceDocumentFolders = new UnifiedMap<>();
    private final Map<OID, DocumentCollection> collections = new UnifiedMap<>();

    public InstanceDocumentDataModel(DataModelGeneratorParameter dataModelGeneratorParameter, InstanceDocumentDataModelInitializer dataModelInitializer) {
        super(dataModelGeneratorParameter);

        // Children that are InstanceDocumentTreeDataNode become documents; every other child is
        // treated as a folder.
        dataModelInitializer.getInstanceDocumentCollections().forEachRemaining(collectionView -> {
            DocumentCollection collection = new DocumentCollection(collectionView, dataModelInitializer.getTaxonomyWorkspaceType(collectionView.getObjectID()));
            collection.treeOID = dataModelInitializer.getTreeOID(collectionView.getObjectID());

            dataModelInitializer.getInstanceDocumentsAndFolders(collectionView.getObjectID()).forEachRemaining(child -> {
                OID oid = OID.valueOf(child.getObjectID());
                if (child instanceof InstanceDocumentTreeDataNode) {
                    collection.addDocumentOID(oid);
                    instanceDocuments.put(oid, child);
                    // Loaded documents get a changes entry of -1 and Name.NIL, so
                    // getInstanceDocumentChanges is non-null for them.
                    instanceDocumentChanges.put(oid, new InstanceDocumentChangesContainer(-1, Name.NIL));
                } else {
                    collection.addFolderOID(oid);
                    instanceDocumentFolders.put(oid, child);
                }
            });

            // A collection OID that appears twice replaces the earlier collection, but the
            // documents and folders loaded for it stay in the maps.
            collections.put(OID.valueOf(collectionView.getObjectID()), collection);
        });
    }

    /**
     * @param instanceDocumentOID the object id of the instance document
     * @return Instance document represented by the given object id
     */
    public IdentifiableView getInstanceDocument(OID instanceDocumentOID) {
        return instanceDocuments.get(instanceDocumentOID);
    }

    public InstanceDocumentChangesContainer getInstanceDocumentChanges(OID instanceDocumentOID) {
        return instanceDocumentChanges.get(instanceDocumentOID);
    }

    /**
     * @return List of Accounting areas that are duplicated within the given collection
     */
    public List<InstanceDocumentTreeDataNode> getDuplicateAccountingAreas(TaxonomyElementTreeDataNode taxElement, List<TreeDataNode> rankedAccountingAreas, Map<OID, TreeDataNode> nodesByOID) {
        // This adds every node of each ranked tree to the caller's nodesByOID map, so the caller's
        // map is changed.
        rankedAccountingAreas.forEach(rankedAccountingArea -> addTreeNodesToMap(nodesByOID, rankedAccountingArea));
        // If no GroupReportCollection ancestor matches a registered collection, this set is empty
        // and the result is empty.
        Set<OID> accountingAreas = getInstanceDocumentOIDSet(findGroupReportCollectionOID(taxElement));
        Set<Long> referencedObjectIds = new HashSet<>();
        // At most one document is kept per referenced object ID: the first in collection order,
        // and only if that ID is positive and in nodesByOID. The ID is recorded before the second
        // filter, so a rejected document still blocks later documents with the same ID. IDs with
        // no registered document are dropped by the instanceof check.
        return accountingAreas.stream()
                .map(this::getInstanceDocument)
                .filter(document -> document instanceof InstanceDocumentTreeDataNode)
                .map(document -> (InstanceDocumentTreeDataNode) document)
                .filter(instanceDocument -> referencedObjectIds.add(instanceDocument.getReferencedObjectID()))
                .filter(instanceDocument -> instanceDocument.getReferencedObjectID() > 0
                        && nodesByOID.containsKey(OID.valueOf(instanceDocument.getReferencedObjectID())))
                .collect(Collectors.toList());
    }

    /**
     * @param instanceDocumentFolderOID the object id of the instance document folder
     * @return Instance document folder represented by the given object id
     */
    public IdentifiableView getInstanceDocumentFolder(OID instanceDocumentFolderOID) {
        return instanceDocumentFolders.get(instanceDocumentFolderOID);
    }

    /**
     * @param instanceDocumentCollectionOID the object id of the instance document collection
     * @return Instance document collection represented by the given object id
     */
    public IdentifiableView getInstanceDocumentCollection(OID instanceDocumentCollectionOID) {
        DocumentCollection documentCollection = collections.get(instanceDocumentCollectionOID);
        // Returns null for an unknown collection.
        return (documentCollection == null ? null : documentCollection.view);
    }

    /**
     * @param instanceDocumentCollectionOID the object id of the instance document collection
     * @return Set with object ids of the instance documents contained within the given collection
     */
    public Set<OID> getInstanceDocumentOIDSet(OID instanceDocumentCollectionOID) {
        DocumentCollection documentCollection = collections.get(instanceDocumentCollectionOID);
        // The set is a live read-only view and reflects later adds and removes.
        return (documentCollection == null ? Collections.emptySet() : documentCollection.documentOIDsView);
    }

    /**
     * @param instanceDocumentCollectionOID the object id of the instance document collection
     * @return Set with the object ids of the instance document folders contained within the given collection
     */
    public Set<OID> getInstanceDocumentFoldersOIDSet(OID instanceDocumentCollectionOID) {
        DocumentCollection documentCollection = collections.get(instanceDocumentCollectionOID);
        return (documentCollection == null ? Collections.emptySet() : documentCollection.folderOIDsView);
    }

    /**
     * @param instanceDocumentCollectionOID the object id of the instance document collection
     * @return List with the object ids of instance documents and instance document folders contained within the given collection
     */
    public List<OID> getInstanceDocumentsAndFoldersOIDList(OID instanceDocumentCollectionOID) {
        DocumentCollection documentCollection = collections.get(instanceDocumentCollectionOID);
        if (documentCollection == null) {
            return Collections.emptyList();
        }
        // Documents come first, then folders, each in insertion order. Unlike the set views, this
        // is a snapshot.
        List<OID> result = new ArrayList<>(documentCollection.documentOIDsView.size() + documentCollection.folderOIDsView.size());
        result.addAll(documentCollection.documentOIDsView);
        result.addAll(documentCollection.folderOIDsView);
        return Collections.unmodifiableList(result);
    }

    /**
     * @param workspaceType the container-types
     * @return List of 'InstanceDocumentCollectionOIDs' of the given workspace type
     */
    public List<OID> getInstanceDocumentCollectionOIDList(TaxonomyWorkspaceType workspaceType) {
        // The order follows the map's iteration, not insertion order.
        List<OID> collectionOIDs = new ArrayList<>();
        for (Map.Entry<OID, DocumentCollection> id : collections.entrySet()) {
            if (id.getValue().workspaceType == workspaceType) collectionOIDs.add(id.getKey());
        }
        return collectionOIDs;
    }

    /**
     * @param collectionOID OID of the instanceDocument collection
     * @return The tree OID associated with the collection
     */
    public OID getTreeOID(OID collectionOID) {
        DocumentCollection col = collections.get(collectionOID);
        // Collections added after construction keep OID.NIL until updateInstanceDocumentCollection
        // sets a tree OID.
        return col == null ? OID.NIL : col.treeOID;
    }

    public boolean containsInstanceDocumentCollection(OID collectionOID, TaxonomyWorkspaceType type) {
        DocumentCollection collection = collections.get(collectionOID);
        return collection != null && collection.workspaceType == type;
    }

    /**
     * An existing entry and its change state are replaced.
     */
    void addInstanceDocument(IdentifiableView instanceDocument, int revision, Name changingUser) {
        OID oid = OID.valueOf(instanceDocument.getObjectID());
        instanceDocuments.put(oid, instanceDocument);
        instanceDocumentChanges.put(oid, new InstanceDocumentChangesContainer(revision, changingUser));
    }

    /**
     * Only the global maps are changed. Collections that list this OID keep it, and lookups for it
     * return null.
     */
    void removeInstanceDocument(long instanceDocumentOID) {
        OID oid = OID.valueOf(instanceDocumentOID);
        instanceDocuments.remove(oid);
        instanceDocumentChanges.remove(oid);
    }

    /**
     * The document must already be registered; otherwise get returns null and this throws. The
     * stored view is updated in place.
     */
    void updateInstanceDocument(IdentifiableView instanceDocument, @NotNull InstanceDocumentChangesContainer changesToUpdate) {
        OID oid = OID.valueOf(instanceDocument.getObjectID());
        this.instanceDocuments.get(oid).updateBy(instanceDocument);
        this.instanceDocumentChanges.get(oid).update(changesToUpdate);
    }

    void addInstanceDocumentFolder(IdentifiableView instanceDocumentFolder) {
        instanceDocumentFolders.put(OID.valueOf(instanceDocumentFolder.getObjectID()), instanceDocumentFolder);
    }

    void removeInstanceDocumentFolder(long instanceDocumentFolderOID) {
        instanceDocumentFolders.remove(OID.valueOf(instanceDocumentFolderOID));
    }

    void updateInstanceDocumentFolder(IdentifiableView instanceDocumentFolder) {
        // The folder must already be registered, or this throws NullPointerException.
        instanceDocumentFolders.get(OID.valueOf(instanceDocumentFolder.getObjectID())).updateBy(instanceDocumentFolder);
    }

    void addInstanceDocumentCollection(IdentifiableView instanceDocumentCollection, TaxonomyWorkspaceType workspaceType) {
        // The new collection starts empty with tree OID NIL. It replaces any collection with the
        // same OID, dropping that collection's membership.
        collections.put(OID.valueOf(instanceDocumentCollection.getObjectID()), new DocumentCollection(instanceDocumentCollection, workspaceType));
    }

    void removeInstanceDocumentCollection(long instanceDocumentCollectionOID) {
        collections.remove(OID.valueOf(instanceDocumentCollectionOID));
    }

    void updateInstanceDocumentCollection(IdentifiableView instanceDocumentCollection, OID treeOID) {
        // The collection must exist, or this throws NullPointerException.
        collections.get(OID.valueOf(instanceDocumentCollection.getObjectID())).updateView(instanceDocumentCollection, treeOID);
    }

    void addInstanceDocumentToCollection(OID collectionOID, OID instanceDocumentOID) {
        // The collection must exist. Adding an OID that is already present has no effect, and the
        // document itself is not checked.
        collections.get(collectionOID).addDocumentOID(instanceDocumentOID);
    }

    void removeInstanceDocumentFromCollection(OID collectionOID, OID instanceDocumentOID) {
        collections.get(collectionOID).removeDocumentOID(instanceDocumentOID);
    }

    void addFolderToCollection(OID collectionOID, OID instanceDocumentFolderOID) {
        collections.get(collectionOID).addFolderOID(instanceDocumentFolderOID);
    }

    void removeFolderFromCollection(OID collectionOID, OID instanceDocumentFolderOID) {
        collections.get(collectionOID).removeFolderOID(instanceDocumentFolderOID);
    }

    private void addTreeNodesToMap(Map<OID, TreeDataNode> nodesByOID, TreeDataNode treeDataNode) {
        // Visits the node and all its descendants. A later node with the same OID overwrites an
        // earlier one.
        Iterator<TreeDataNode> it = IteratorUtil.getTreeIterator(treeDataNode, node -> node.getChildren().iterator());
        it.forEachRemaining(node -> nodesByOID.put(OID.valueOf(node.getObjectID()), node));
    }

    private OID findGroupReportCollectionOID(TreeDataNode treeDataNode) {
        // The search starts at the parent, so the given node itself is never matched. Matching is
        // by the delegate class name string.
        TreeDataNode currentNode = treeDataNode.getParent();
        while (currentNode != null) {
            if (currentNode.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.GroupReportCollection")) {
                return OID.valueOf(currentNode.getObjectID());
            }
            currentNode = currentNode.getParent();
        }
        return OID.NIL;
    }

    /**
     * Supplies the initial collections, and for each one, by its long object ID, its tree OID,
     * workspace type and children.
     */
    public interface InstanceDocumentDataModelInitializer {
        Iterator<IdentifiableView> getInstanceDocumentCollections();
        OID getTreeOID(long instanceDocumentCollection);
        TaxonomyWorkspaceType getTaxonomyWorkspaceType(long instanceDocumentCollection);
        Iterator<IdentifiableView> getInstanceDocumentsAndFolders(long instanceDocumentCollection);
    }

    /**
     * Insertion-ordered membership sets of one collection, with a view and a workspace type that
     * never change.
     */
    private static class DocumentCollection implements Serializable {
        private final LinkedHashSet<OID> documentOIDs = new LinkedHashSet<>();
        private final LinkedHashSet<OID> folderOIDs = new LinkedHashSet<>();
        /**
         * Views are created once, so every caller gets the same live, read-only view.
         */
        private final Set<OID> documentOIDsView = Collections.unmodifiableSet(documentOIDs);
        private final Set<OID> folderOIDsView = Collections.unmodifiableSet(folderOIDs);

        private final IdentifiableView view;
        private final TaxonomyWorkspaceType workspaceType;
        private OID treeOID = OID.NIL;

        private DocumentCollection(IdentifiableView view, TaxonomyWorkspaceType workspaceType) {
            this.view = view;
            this.workspaceType = workspaceType;
        }

        private void updateView(IdentifiableView newView, OID treeOID) {
            // The view reference is final, so the existing view is updated in place.
            view.updateBy(newView);
            this.treeOID = treeOID;
        }

        private void addDocumentOID(OID documentOID) {
            documentOIDs.add(documentOID);
        }

        private void addFolderOID(OID folderOID) {
            folderOIDs.add(folderOID);
        }

        private void removeDocumentOID(OID documentOID) {
            documentOIDs.remove(documentOID);
        }

        private void removeFolderOID(OID folderOID) {
            folderOIDs.remove(folderOID);
        }
    }
}
