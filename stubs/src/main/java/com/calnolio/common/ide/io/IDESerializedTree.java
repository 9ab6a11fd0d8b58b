// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

public class IDESerializedTree implements Serializable {

    private UUID rootID;
    private Map<UUID, Map<String, Data>> serializedProperties;
    private Map<UUID, Integer> localRevisionMap = new HashMap<>();
    private IDEVersion treeLanguageLevel = IDEVersion.getCurrentVersion();

    public IDESerializedTree(UUID rootID) {
        this(rootID, new HashMap<>());
    }

    /** The nodes' properties by node id; each node lists its children under "childrenList". */
    public IDESerializedTree(UUID rootID, Map<UUID, Map<String, Data>> serializedProperties) {
        this.rootID = rootID;
        this.serializedProperties = serializedProperties;
    }

    public UUID getRootID() {
        return rootID;
    }

    public Map<UUID, Map<String, Data>> getSerializedProperties() {
        return serializedProperties;
    }

    /** The revision each node was checked out in, by node id. */
    public Map<UUID, Integer> getLocalRevisionMap() {
        return localRevisionMap;
    }

    public IDEVersion getTreeLanguageLevel() {
        return treeLanguageLevel;
    }

    public void setTreeLanguageLevel(IDEVersion treeLanguageLevel) {
        this.treeLanguageLevel = treeLanguageLevel;
    }

    /** Takes over the other tree's nodes and revisions. */
    public void addSubTree(IDESerializedTree subTree) {
        serializedProperties.putAll(subTree.serializedProperties);
        localRevisionMap.putAll(subTree.localRevisionMap);
    }
}
