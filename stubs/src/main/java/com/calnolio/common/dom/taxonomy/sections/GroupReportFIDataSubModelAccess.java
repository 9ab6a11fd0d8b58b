// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import java.util.List;
import java.util.Set;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService;

import com.calnolio.lisa.widgets.combobox.SelectionField;

import ln.base_data.identifier.OID;

/** The group-reporting part of the FI data model: report units and their folders. */
public interface GroupReportFIDataSubModelAccess extends SubModelAccessProviderService.FIDataSubModelAccess {

    Object toDisplayInstanceDocumentOrFolder(ExternalParameterHandler paramHandler, OID objectID);

    List<OID> calculateFolderParents(Object folder);

    Set<OID> calculateSubTreeChildren(Object folder);

    boolean isInstanceDocumentRootFolder(Object folderOrElement);

    Object getParentByOID(Object folder, OID parentFolderOID);

    Set<OID> calculateInstanceDocuments(ExternalParameterHandler paramHandler, List<OID> instanceDocFolderOIDs);

    boolean isValidRU(ExternalParameterHandler paramHandler, List<OID> instanceDocOrFolderOIDs);

    SelectionField createSelectionFieldForInstanceDocumentsAndFolders(ExternalParameterHandler paramHandler, long rootFolderOID, List<OID> ruOIDs);

    boolean isSameInstanceDocumentCollection(ExternalParameterHandler paramHandler, Object instanceDocumentOrFolderObject);
}
