/*
 * Answers a dashboard's questions about report units and their folders by combining two sources.
 * The instance document data model, fetched anew in each method from
 * AbstractInstanceDocumentCategoryHelper, decides whether an OID is a report unit, a folder or a
 * collection. The TreeDataNode hierarchy, handed in as a plain Object, gives parents and
 * descendants. Methods that take such an Object first check that it is a TreeDataNode and
 * otherwise return an empty result, false or OID.NIL instead of failing. Methods that need the
 * dashboard's collection read it through getCollectionOID from the external parameter handler, and
 * no state is kept between calls.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;

import com.calnolio.common.dom.taxonomy.sections.GroupReportFIDataSubModelAccess;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.identifier.OID;

/**
 * Provides the report units and report-unit folders of the instance document data model to
 * dashboards and scripts (the filled counterpart of the empty sub model access). Folders and
 * elements come in as the tree nodes of a selection field; the collection a dashboard works on comes
 * as the external parameter "instanceDocumentCollection".
 */
public class TaxonomyDataModelAccess implements GroupReportFIDataSubModelAccess {

    /**
     * Looks the OID up as a report unit first and only then as a folder, so where both lookups
     * would succeed the report unit's view is returned; the result is either an IdentifiableView
     * or whatever DataUtil makes of the raw OID.
     */
    @Override
    public Object toDisplayInstanceDocumentOrFolder(ExternalParameterHandler paramHandler, OID objectID) {
        InstanceDocumentDataModel dataModel = AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel();
        IdentifiableView view = dataModel.getInstanceDocument(objectID);
        if (view == null) {
            view = dataModel.getInstanceDocumentFolder(objectID);
        }
        // An OID that is neither a report unit nor a folder is shown in its plain form.
        return view != null ? view : DataUtil.toDisplayableObject(objectID);
    }

    /**
     * The folders above the folder, the nearest first, up to the root folder of its collection.
     */
    @Override
    public List<OID> calculateFolderParents(Object folder) {
        InstanceDocumentDataModel dataModel = AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel();
        List<OID> parents = new ArrayList<>();
        // Any object that is not a TreeDataNode, null included, gives an empty list.
        if (folder instanceof TreeDataNode) {
            // Walks upward from the parent and stops at the first ancestor that the data model
            // does not know as a folder, which is therefore never included. Example: for
            // collection C > F1 > F2 and folder F2, the loop adds F1, then reaches C, finds no
            // folder and stops, giving [F1]; a folder directly under C gives an empty list.
            for (TreeDataNode parent = ((TreeDataNode) folder).getParent(); parent != null; parent = parent.getParent()) {
                OID parentOID = OID.valueOf(parent.getObjectID());
                if (dataModel.getInstanceDocumentFolder(parentOID) == null) {
                    break;
                }
                parents.add(parentOID);
            }
        }
        return parents;
    }

    /**
     * The report units and folders below the folder, at any depth.
     */
    @Override
    public Set<OID> calculateSubTreeChildren(Object folder) {
        Set<OID> children = new LinkedHashSet<>();
        if (folder instanceof TreeDataNode) {
            // The identity check keeps the starting folder out of its own result should the
            // iterator yield it; the LinkedHashSet keeps iteration order and drops repeated OIDs.
            for (Iterator<TreeDataNode> it = TreeDataNode.createTreeIterator((TreeDataNode) folder); it.hasNext(); ) {
                TreeDataNode node = it.next();
                if (node != folder) {
                    children.add(OID.valueOf(node.getObjectID()));
                }
            }
        }
        return children;
    }

    /**
     * True for the top report-unit folder of a collection: a folder whose parent is the collection.
     */
    @Override
    public boolean isInstanceDocumentRootFolder(Object folderOrElement) {
        if (!(folderOrElement instanceof TreeDataNode)) {
            return false;
        }
        TreeDataNode node = (TreeDataNode) folderOrElement;
        InstanceDocumentDataModel dataModel = AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel();
        // Three conditions must all hold: the node is a folder in the data model, it has a parent
        // node, and that parent is a collection. The null check on the parent must come before the
        // parent's object ID is read.
        return dataModel.getInstanceDocumentFolder(OID.valueOf(node.getObjectID())) != null && node.getParent() != null
                && dataModel.getInstanceDocumentCollection(OID.valueOf(node.getParent().getObjectID())) != null;
    }

    /**
     * The node above the folder with the given OID; OID.NIL where there is none.
     */
    @Override
    public Object getParentByOID(Object folder, OID parentFolderOID) {
        if (folder instanceof TreeDataNode) {
            for (TreeDataNode parent = ((TreeDataNode) folder).getParent(); parent != null; parent = parent.getParent()) {
                // Compares raw long IDs and returns the nearest matching ancestor. The fallback
                // OID.NIL is returned as an Object, so callers tell a found node from OID.NIL by
                // its type.
                if (parent.getObjectID() == parentFolderOID.longValue()) {
                    return parent;
                }
            }
        }
        return OID.NIL;
    }

    /**
     * The report units among the given OIDs and below the given folders.
     */
    @Override
    public Set<OID> calculateInstanceDocuments(ExternalParameterHandler paramHandler, List<OID> instanceDocFolderOIDs) {
        InstanceDocumentDataModel dataModel = AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel();
        Set<OID> documents = new LinkedHashSet<>();
        // Each input OID is classified: a report unit is kept as it is, a folder is expanded, and
        // any other OID is skipped without notice. The set keeps first-seen order and drops
        // duplicates, so a unit given directly and also lying below a given folder appears once.
        for (OID oid : instanceDocFolderOIDs) {
            if (dataModel.getInstanceDocument(oid) != null) {
                documents.add(oid);
            } else if (dataModel.getInstanceDocumentFolder(oid) != null) {
                // The folder's subtree is loaded through DataModelAccess with a TreeDMG generator
                // keyed by the folder's OID rather than taken from a passed-in node; only nodes
                // that are report units are kept, so subfolders contribute just their units.
                TreeDataModel<?> tree = DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, oid.longValue()));
                for (Iterator<TreeDataNode> it = TreeDataNode.createTreeIterator(tree.getRoot()); it.hasNext(); ) {
                    OID child = OID.valueOf(it.next().getObjectID());
                    if (dataModel.getInstanceDocument(child) != null) {
                        documents.add(child);
                    }
                }
            }
        }
        return documents;
    }

    /**
     * Valid where every OID is a report unit or folder of the dashboard's collection.
     */
    @Override
    public boolean isValidRU(ExternalParameterHandler paramHandler, List<OID> instanceDocOrFolderOIDs) {
        // An empty input list always passes, because containsAll of nothing is true; without a
        // collection parameter the list is requested for OID.NIL.
        List<OID> members = AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel()
                .getInstanceDocumentsAndFoldersOIDList(getCollectionOID(paramHandler));
        return members.containsAll(instanceDocOrFolderOIDs);
    }

    /**
     * A field that offers the report units and folders of the dashboard's collection below the root
     * folder, restricted to the given ones where any are given.
     */
    @Override
    public SelectionField createSelectionFieldForInstanceDocumentsAndFolders(ExternalParameterHandler paramHandler, long rootFolderOID, List<OID> ruOIDs) {
        // Delegates with the configuration that also accepts a null choice, a fixed OID of 0, the
        // dashboard's collection and false; rootFolderOID and ruOIDs are passed through unchanged.
        return AbstractInstanceDocumentCategoryHelper.createAndInitInstanceDocumentSelectionField(
                InstanceDocumentCollectionSelectionFieldConfig.INSTANCE_DOCUMENT_OR_FOLDER_OR_NULL, OID.valueOf(0L),
                getCollectionOID(paramHandler), false, rootFolderOID, ruOIDs);
    }

    /**
     * True only for an IdentifiableView whose OID is among the report units and folders of the
     * dashboard's collection; any other object, null included, gives false.
     */
    @Override
    public boolean isSameInstanceDocumentCollection(ExternalParameterHandler paramHandler, Object instanceDocumentOrFolderObject) {
        if (!(instanceDocumentOrFolderObject instanceof IdentifiableView)) {
            return false;
        }
        OID oid = OID.valueOf(((IdentifiableView) instanceDocumentOrFolderObject).getObjectID());
        return AbstractInstanceDocumentCategoryHelper.getInstanceDocumentDataModel()
                .getInstanceDocumentsAndFoldersOIDList(getCollectionOID(paramHandler)).contains(oid);
    }

    private static OID getCollectionOID(ExternalParameterHandler paramHandler) {
        // The parameter value is cast without a check, so a value under this key that is not an
        // IdentifiableView throws ClassCastException; a missing value maps to OID.NIL.
        IdentifiableView collection = (IdentifiableView) paramHandler.getExternalParameter("instanceDocumentCollection");
        return collection == null ? OID.NIL : OID.valueOf(collection.getObjectID());
    }
}
