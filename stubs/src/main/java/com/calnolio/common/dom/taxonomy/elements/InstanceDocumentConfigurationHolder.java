// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;

/**
 * A node that applies to some instance documents only: unless it applies to all, it lists the
 * documents and folders chosen and the documents they stand for. A node keeps these as properties.
 */
public interface InstanceDocumentConfigurationHolder {

    AbstractDOMNode getParent();

    UUID getUUID();

    private Object value(String key) {
        return ((AbstractDOMNode) this).getEditController().getValue(null, key);
    }

    default boolean isAllInstanceDocuments() {
        return !Boolean.FALSE.equals(value("keyAllInstanceDocuments"));
    }

    @SuppressWarnings("unchecked")
    default List<OID> getInstanceDocumentsAndFoldersList() {
        Object list = value("keyInstanceDocumentsAndFolders");
        return list == null ? new ArrayList<>() : new ArrayList<>((List<OID>) list);
    }

    @SuppressWarnings("unchecked")
    default Set<OID> getInstanceDocuments() {
        Object set = value("keyInstanceDocuments");
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>((Set<OID>) set);
    }

    default void updateInstanceDocumentsAndFoldersList(List<OID> instanceDocumentsAndFolders, Set<OID> instanceDocuments) {
        ((AbstractDOMNode) this).getEditController().setValue(null, "keyInstanceDocumentsAndFolders", new ArrayList<>(instanceDocumentsAndFolders));
        ((AbstractDOMNode) this).getEditController().setValue(null, "keyInstanceDocuments", new LinkedHashSet<>(instanceDocuments));
    }
}
