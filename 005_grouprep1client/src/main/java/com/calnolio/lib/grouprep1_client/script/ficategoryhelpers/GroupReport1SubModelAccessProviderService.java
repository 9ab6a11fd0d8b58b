/*
 * Registers sub model accesses for the instance document tab under InstanceDocumentTab's key.
 * getSubModelAccess maps that key to a TaxonomyDataModelAccess, and getEmptySubModelAccess maps it
 * to an inert implementation. Each call builds a new map and a new access object. The inert
 * implementation answers every query with a fixed neutral value: empty collections, false, NIL,
 * true for RU validity, or a new empty tree field.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.common.dom.taxonomy.sections.GroupReportFIDataSubModelAccess;
import com.calnolio.common.dom.taxonomy.sections.InstanceDocumentTab;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.identifier.OID;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService;

/**
 * Provides {@link FIDataSubModelAccess} for Group1
 *
 */
public class GroupReport1SubModelAccessProviderService implements SubModelAccessProviderService {

    @Override
    public Map<String, FIDataSubModelAccess> getSubModelAccess() {
        Map<String, FIDataSubModelAccess> subModelAccessMap = new HashMap<>();
        subModelAccessMap.put(InstanceDocumentTab.INSTANCE_DOCUMENT_SUB_MODEL_ACCESS_KEY, new TaxonomyDataModelAccess());
        return subModelAccessMap;
    }

    @Override
    public Map<String, FIDataSubModelAccess> getEmptySubModelAccess() {
        Map<String, FIDataSubModelAccess> subModelAccessMap = new HashMap<>();
        subModelAccessMap.put(InstanceDocumentTab.INSTANCE_DOCUMENT_SUB_MODEL_ACCESS_KEY, new EmptyGroupReportFIDataSubModelAccess());
        return subModelAccessMap;
    }

    /**
     * empty sub model access object
     *
     */
    private class EmptyGroupReportFIDataSubModelAccess implements GroupReportFIDataSubModelAccess {

        @Override
        public Object toDisplayInstanceDocumentOrFolder(ExternalParameterHandler paramHandler, OID objectID) {
            // The OID itself is converted for display through DataUtil; no instance document or
            // folder is looked up.
            return DataUtil.toDisplayableObject(objectID);
        }

        @Override
        public List<OID> calculateFolderParents(Object folder) {
            // No folder has parents here, so callers walking upward stop at once.
            return Collections.emptyList();
        }

        @Override
        public Set<OID> calculateSubTreeChildren(Object folder) {
            // No folder has sub-tree children.
            return Collections.emptySet();
        }

        @Override
        public boolean isInstanceDocumentRootFolder(Object folderOrElement) {
            return false;
        }

        @Override
        public Object getParentByOID(Object folder, OID parentFolderOID) {
            // Returns OID.NIL rather than null, so callers receive a non-null "no parent" value.
            return OID.NIL;
        }

        @Override
        public Set<OID> calculateInstanceDocuments(ExternalParameterHandler paramHandler, List<OID> instanceDocFolderOIDs) {
            // No folder resolves to any instance documents.
            return Collections.emptySet();
        }

        @Override
        public boolean isValidRU(ExternalParameterHandler paramHandler, List<OID> instanceDocOrFolderOIDs) {
            // Every RU list counts as valid, so this access never rejects input.
            return true;
        }

        @Override
        public SelectionField createSelectionFieldForInstanceDocumentsAndFolders(ExternalParameterHandler paramHandler, long rootFolderOID, List<OID> ruOIDs) {
            // Each call returns a new TreeSelectionField without any entries added here.
            return new TreeSelectionField();
        }

        @Override
        public boolean isSameInstanceDocumentCollection(ExternalParameterHandler paramHandler, Object instanceDocumentOrFolderObject) {
            // No object is ever treated as belonging to the same collection.
            return false;
        }

    }

}
