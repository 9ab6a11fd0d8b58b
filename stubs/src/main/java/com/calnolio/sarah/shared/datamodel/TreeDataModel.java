// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

/** A data model holding a tree of nodes. */
public interface TreeDataModel<T> extends DataModel {

    TreeDataNode getRoot();
}
